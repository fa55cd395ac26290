/*
 * Runs a splash screen that loads its atlases and fonts, builds a scene2d layout, plays timed
 * intro animations, and then hands over to an AnimationScreen with a new project. loadingComplete
 * builds a logo, a footer, social icons, a pro-feature panel, two rotating sunbeam images and a
 * black overlay square, all inside one group on the stage. draw tiles the background texture and
 * then draws the stage. update counts down to a fade to black, then asks the platform for an
 * interstitial ad or skips it. It waits for onAdClosed and then waits ten more updates before
 * switching screens. Progress is carried between updates by _flagShowAd, _timerBeginFadeOut,
 * _blacknessAlpha, _flagStartNextScreen and _frameDelay.
 */
package org.pelmelix.fentavik;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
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
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.Calendar;

import org.pelmelix.framework.AnimationWidget;
import org.pelmelix.framework.AppScreen;
import org.pelmelix.framework.IAdListener;
import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.data.ProjectData;

public class SplashScreenFree extends AppScreen implements IAdListener
{
    private TextureRegion _backgroundTile;
    private Group _group;
    private Image _imageSquare;
    private Image _sunbeams1;
    private Image _sunbeams2;
    private Image _imageFTLGames;
    private Image _imageFacebook;
    private Image _imageGooglePlus;
    private Image _imageTwitter;
    private Image _imageYoutube;
    private Image _imageWebsite;
    private HorizontalGroup _proStuffGroup;
    private int _backgroundTileWidth = 0;
    private int _backgroundTileHeight = 0;

    /**
     * Seconds left before the fade to black starts; set to 9 in loadingComplete and counted down
     * by update.
     */
    private float _timerBeginFadeOut = 0.0f;
    /**
     * Current alpha of the black overlay square, raised by deltaTime each update once the timer
     * runs out, so the fade takes about one second whatever the frame rate.
     */
    private float _blacknessAlpha = 0.0f;
    /**
     * 0 while the intro runs, 1 for the single update that requests the ad, and 2 from then on
     * while waiting for onAdClosed.
     */
    private int _flagShowAd = 0;
    private boolean _flagStartNextScreen = false;
    /**
     * Counts updates after onAdClosed; the screen switch happens on the first update that finds it
     * at 10.
     */
    private int _frameDelay = 0;
    
    /**
     * Only tags the crash report with the current screen; actors are built later in
     * loadingComplete, after the assets queued by loadAssets are available.
     */
    public SplashScreenFree(App appRef)
    {
        super(appRef);

        App.platform.setCrashlyticsKeyString("current_screen", "splash_screen_free");
    }

    @Override
    protected void loadAssets()
    {
        super.loadAssets();

        App.platform.setCrashlyticsKeyString("last_status_event", "SplashScreenFree.loadAssets()");

        _assetsRef.load(App.splashScreenAtlas, TextureAtlas.class, true);
        // Fonts get mipmaps with a mip-mapped minification filter so text stays smooth while it is
        // drawn scaled down, for example the pro-feature labels that start at half scale.
        BitmapFontLoader.BitmapFontParameter bitmapFontParameter = new BitmapFontLoader.BitmapFontParameter();
        bitmapFontParameter.genMipMaps = true;
        bitmapFontParameter.minFilter = Texture.TextureFilter.MipMapLinearLinear;
        bitmapFontParameter.magFilter = Texture.TextureFilter.Linear;
        _assetsRef.load(App.splashScreenFreeAtlas, TextureAtlas.class, true);
        _assetsRef.load(App.splashScreenFreeAtlas2, TextureAtlas.class, true);
        _assetsRef.load(App.fntDejavuSansCondensedOutline, BitmapFont.class, bitmapFontParameter, true);
        _assetsRef.load(App.fntDejavuSansCondensedBig, BitmapFont.class, bitmapFontParameter, true);
    }

    /**
     * Builds every actor and queues every action at once; the timings are all measured from this
     * call, so the delays below form one timeline. Each region and font is read from the atlases
     * queued in loadAssets, which must have loaded first.
     */
    @Override
    protected void loadingComplete()
    {
        super.loadingComplete();

        App.platform.setCrashlyticsKeyString("last_status_event", "SplashScreenFree.loadingComplete()");
    
        Image imageFentaVik;
        Label labelFooter;
        Image imageMarket;
        TextureAtlas splashScreenAtlas = _assetsRef.get(App.splashScreenAtlas, TextureAtlas.class, true);
        
        // Get background tile / pattern texture and other assets
        _backgroundTile = splashScreenAtlas.findRegion("background");
        _backgroundTileWidth = _backgroundTile.getRegionWidth();
        _backgroundTileHeight = _backgroundTile.getRegionHeight();
        
        imageFentaVik = new Image(splashScreenAtlas.findRegion("logo_fentavik"));
        
        // The stored "count" preference defaults to 1 when absent; it feeds both the footer
        // ordinal here and the ad decision in update.
        Preferences prefs = Gdx.app.getPreferences(App.preferencesString);
        int buildCount = prefs.getInteger("count", 1);
        
        // Fills the footer template with several values, including PRO or FREE from the platform,
        // the current calendar year, and the count as an ordinal, so a count of 3 is shown as
        // "3rd".
        labelFooter = new Label(App.bundle.format("splashScreen1", "2.4.0",
            (App.platform.isPro() ? "PRO" : "FREE"), String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), "Alex Sample", ordinal(buildCount)), 
            new Label.LabelStyle(_assetsRef.get(App.fntDejavuSansCondensedBig, BitmapFont.class, true), App.COLOR_LIGHT_GRAY));
        labelFooter.setAlignment(Align.center);
        
        _imageFTLGames = new Image(splashScreenAtlas.findRegion("forthelossgames"));
        _imageFacebook = new Image(splashScreenAtlas.findRegion("facebook"));
        _imageGooglePlus = new Image(splashScreenAtlas.findRegion("googleplus"));
        _imageTwitter = new Image(splashScreenAtlas.findRegion("twitter"));
        _imageYoutube = new Image(splashScreenAtlas.findRegion("youtube"));
        _imageWebsite = new Image(splashScreenAtlas.findRegion("website"));
        
        // Base spacing in stage units, scaled with the assets; with assetScaling 0.5 it is 16.
        float pad = 32.0f * App.assetScaling;
        
        // Pro features
        TextureAtlas splashScreenFreeAtlas = _assetsRef.get(App.splashScreenFreeAtlas, TextureAtlas.class, true);
        TextureAtlas splashScreenFreeAtlas2 = _assetsRef.get(App.splashScreenFreeAtlas2, TextureAtlas.class, true);
        // The middle pro-feature column shows a store badge chosen by platform type: iOS gets the
        // App Store region and every other platform the Google Play one.
        if (Gdx.app.getType() == Application.ApplicationType.iOS)
        {
            imageMarket = new Image(splashScreenFreeAtlas.findRegion("appstore"));
        }
        else
        {
            imageMarket = new Image(splashScreenFreeAtlas.findRegion("googleplay"));
        }
        Label.LabelStyle labelStyle = new Label.LabelStyle(_assetsRef.get(App.fntDejavuSansCondensedOutline, BitmapFont.class, true), Color.WHITE);
        Label labelProFeature1 = new Label(App.bundle.format("splashProFeatures1"), labelStyle);
        labelProFeature1.setWrap(true);
        labelProFeature1.setAlignment(Align.center);
        Label labelProFeature2 = new Label(App.bundle.format("splashProFeatures2"), labelStyle);
        labelProFeature2.setWrap(true);
        labelProFeature2.setAlignment(Align.center);
        Label labelProFeature3 = new Label(App.bundle.format("splashProFeatures3"), labelStyle);
        labelProFeature3.setWrap(true);
        labelProFeature3.setAlignment(Align.center);
        Image imageProFeature1 = new Image(splashScreenFreeAtlas.findRegion("image-sounds"));
        Image imageProFeature2 = new Image(splashScreenFreeAtlas.findRegion("image-mp4"));
        // Frames named "image-filters" loop at 0.33 seconds each, so a three-frame set cycles in
        // about one second.
        Animation<TextureRegion> animationFilters = new Animation<TextureRegion>(0.33f, splashScreenFreeAtlas2.findRegions("image-filters"), Animation.PlayMode.LOOP);
        AnimationWidget animationWidgetFilters = new AnimationWidget(animationFilters);

        Table tableProFeature1 = new Table();
        tableProFeature1.pad(0.0f).align(Align.center);
        tableProFeature1.defaults().pad(0.0f).space(0.0f).align(Align.center);
        // An empty 120-unit spacer on top of the outer columns stands in for the store badge of
        // the middle column, keeping the three feature images roughly level.
        tableProFeature1.add(new Widget()).height(120.0f * App.assetScaling);
        tableProFeature1.row();
        tableProFeature1.add(imageProFeature1);
        tableProFeature1.row();
        tableProFeature1.add(labelProFeature1).width(448.0f * App.assetScaling);

        Table tableProFeature2 = new Table();
        tableProFeature2.pad(0.0f).align(Align.center);
        tableProFeature2.defaults().pad(0.0f).space(0.0f).align(Align.center);
        tableProFeature2.add(imageMarket).spaceBottom(20.0f * App.assetScaling);
        tableProFeature2.row();
        tableProFeature2.add(imageProFeature2);
        tableProFeature2.row();
        tableProFeature2.add(labelProFeature2).width(448.0f * App.assetScaling);

        Table tableProFeature3 = new Table();
        tableProFeature3.pad(0.0f).align(Align.center);
        tableProFeature3.defaults().pad(0.0f).space(0.0f).align(Align.center);
        tableProFeature3.add(new Widget()).height(120.0f * App.assetScaling);
        tableProFeature3.row();
        tableProFeature3.add(animationWidgetFilters);
        tableProFeature3.row();
        tableProFeature3.add(labelProFeature3).width(448.0f * App.assetScaling);

        // The panel is packed so its width and height are known before the origin and position are
        // set from them further down.
        _proStuffGroup = new HorizontalGroup();
        _proStuffGroup.pad(0.0f).space(pad).align(Align.center);
        _proStuffGroup.addActor(tableProFeature1);
        _proStuffGroup.addActor(tableProFeature2);
        _proStuffGroup.addActor(tableProFeature3);
        _proStuffGroup.pack();
        // The whole panel is one click target; a touch on any part of it runs clickListenerPro.
        _proStuffGroup.setTouchable(Touchable.enabled);
        // Starts at half size and fully transparent; its delayed action below brings it to full
        // scale and opacity.
        _proStuffGroup.setScale(0.5f);
        _proStuffGroup.setColor(1.0f, 1.0f, 1.0f, 0.0f);

        // Click listeners
        ClickListener clickListenerFTLGames = new ClickListener()
        {
            // touchUp runs on a release after a press that began on this actor, and the superclass
            // call keeps ClickListener's pressed state up to date. The guard then acts only for
            // pointer 0 with an x above the constant.
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                super.touchUp(event, x, y, pointer, button);

                // The same x and pointer test is repeated in each listener below, so changing the
                // rule means changing all seven.
                if ((!(x <= -1073741824.0f)) && (pointer == 0))
                {
                    App.platform.analyticsSendSingle("click_ftl_banner_splash");
                    Gdx.net.openURI("http://developer.example");
                }
            }
        };

        ClickListener clickListenerFacebook = new ClickListener()
        {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                super.touchUp(event, x, y, pointer, button);

                if ((!(x <= -1073741824.0f)) && (pointer == 0))
                {
                    App.platform.analyticsSendSingle("click_fb_icon_splash");
                    Gdx.net.openURI("http://facebook.com/exampleapp");
                }
            }
        };

        ClickListener clickListenerGooglePlus = new ClickListener()
        {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                super.touchUp(event, x, y, pointer, button);

                if ((!(x <= -1073741824.0f)) && (pointer == 0))
                {
                    App.platform.analyticsSendSingle("click_google_p_icon_splash");
                    Gdx.net.openURI("http://google.com/+exampleapp");
                }
            }
        };

        ClickListener clickListenerTwitter = new ClickListener()
        {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                super.touchUp(event, x, y, pointer, button);

                if ((!(x <= -1073741824.0f)) && (pointer == 0))
                {
                    App.platform.analyticsSendSingle("click_twitter_icon_splash");
                    Gdx.net.openURI("http://twitter.com/exampledev");
                }
            }
        };

        ClickListener clickListenerYoutube = new ClickListener()
        {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                super.touchUp(event, x, y, pointer, button);

                if ((!(x <= -1073741824.0f)) && (pointer == 0))
                {
                    App.platform.analyticsSendSingle("click_youtube_icon_splash");
                    Gdx.net.openURI("http://youtube.com/exampledev");
                }
            }
        };

        ClickListener clickListenerWebsite = new ClickListener()
        {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                super.touchUp(event, x, y, pointer, button);

                if ((!(x <= -1073741824.0f)) && (pointer == 0))
                {
                    App.platform.analyticsSendSingle("click_sn_website_icon_splash");
                    Gdx.net.openURI("http://app.example");
                }
            }
        };

        // Unlike the link listeners, this one sends an analytics event and then asks the platform
        // to start the unlock flow.
        ClickListener clickListenerPro = new ClickListener()
        {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                super.touchUp(event, x, y, pointer, button);

                if ((!(x <= -1073741824.0f)) && (pointer == 0))
                {
                    App.platform.analyticsSendSingle("click_pro_splash");
                    App.platform.onUnlockClick();
                }
            }
        };

        _imageFTLGames.addListener(clickListenerFTLGames);
        _imageFacebook.addListener(clickListenerFacebook);
        _imageGooglePlus.addListener(clickListenerGooglePlus);
        _imageTwitter.addListener(clickListenerTwitter);
        _imageYoutube.addListener(clickListenerYoutube);
        _imageWebsite.addListener(clickListenerWebsite);
        // Attached to the group rather than to its children, so clicks on labels, images and empty
        // space inside the panel all reach it.
        _proStuffGroup.addListener(clickListenerPro);
        
        // Position & animation
        float centerX = _stageRef.getWidth() * 0.5f;
        // Stage centre, used to place the logo, sunbeams, social icons and pro panel. For an 800
        // by 480 stage it is (400, 240).
        float centerY = _stageRef.getHeight() * 0.5f;
        imageFentaVik.setPosition(centerX - imageFentaVik.getWidth() * 0.5f, centerY - imageFentaVik.getHeight() * 0.5f);
        // Origin at the image centre, so the later scaleTo steps grow and shrink the logo around
        // its middle.
        imageFentaVik.setOrigin(imageFentaVik.getWidth() * 0.5f, imageFentaVik.getHeight() * 0.5f);
        // Y is cast to int so the banner sits on a whole unit, while x keeps the float pad.
        _imageFTLGames.setPosition(pad, (int)pad);
        _imageFTLGames.setColor(1.0f, 1.0f, 1.0f, 0.0f);
        
        // childrenOnly lets the icons receive clicks while the row itself ignores touches that
        // fall between them.
        HorizontalGroup socialIconsGroup = new HorizontalGroup();
        socialIconsGroup.space(64.0f * App.assetScaling);
        socialIconsGroup.setTouchable(Touchable.childrenOnly);
        socialIconsGroup.addActor(_imageFacebook);
        _imageFacebook.setOrigin(_imageFacebook.getWidth() * 0.5f, _imageFacebook.getHeight() * 0.5f);
        // Alternating base angles of -5 and +5 degrees; each wobble below swings the icon 10
        // degrees and back, so a -5 icon moves between -5 and +5.
        _imageFacebook.setRotation(-5.0f);
        _imageFacebook.setColor(1.0f, 1.0f, 1.0f, 0.0f);
        socialIconsGroup.addActor(_imageGooglePlus);
        _imageGooglePlus.setOrigin(_imageGooglePlus.getWidth() * 0.5f, _imageGooglePlus.getHeight() * 0.5f);
        _imageGooglePlus.setRotation(5.0f);
        _imageGooglePlus.setColor(1.0f, 1.0f, 1.0f, 0.0f);
        socialIconsGroup.addActor(_imageTwitter);
        _imageTwitter.setOrigin(_imageTwitter.getWidth() * 0.5f, _imageTwitter.getHeight() * 0.5f);
        _imageTwitter.setRotation(-5.0f);
        _imageTwitter.setColor(1.0f, 1.0f, 1.0f, 0.0f);
        socialIconsGroup.addActor(_imageYoutube);
        _imageYoutube.setOrigin(_imageYoutube.getWidth() * 0.5f, _imageYoutube.getHeight() * 0.5f);
        _imageYoutube.setRotation(5.0f);
        _imageYoutube.setColor(1.0f, 1.0f, 1.0f, 0.0f);
        socialIconsGroup.addActor(_imageWebsite);
        _imageWebsite.setOrigin(_imageWebsite.getWidth() * 0.5f, _imageWebsite.getHeight() * 0.5f);
        _imageWebsite.setRotation(-5.0f);
        _imageWebsite.setColor(1.0f, 1.0f, 1.0f, 0.0f);
        
        // Packing gives the row its width and height so it can be centred, and placed two pads
        // below the logo's bottom edge.
        socialIconsGroup.pack();
        socialIconsGroup.setPosition(centerX - socialIconsGroup.getWidth() * 0.5f, 
                imageFentaVik.getY() - socialIconsGroup.getHeight() - 2.0f * pad);
        labelFooter.setPosition(centerX - labelFooter.getWidth() * 0.5f, pad);
        labelFooter.setColor(1.0f, 1.0f, 1.0f, 0.0f);
        
        _proStuffGroup.setOrigin(_proStuffGroup.getWidth() * 0.5f, _proStuffGroup.getHeight() * 0.5f);
        // Both coordinates are cast to int to keep the panel on whole units; it sits 110 scaled
        // units below centre, and its origin at its own centre makes the scale-up grow outward
        // evenly.
        _proStuffGroup.setPosition((int)(centerX - _proStuffGroup.getWidth() * 0.5f), (int)(centerY - _proStuffGroup.getHeight() * 0.5f - (110.0f * App.assetScaling)));
        
        // Animations
        imageFentaVik.addAction(Actions.sequence(
                Actions.parallel(Actions.scaleTo(5.0f, 5.0f), Actions.moveTo(-(imageFentaVik.getWidth() * 5.0f) - pad, imageFentaVik.getY())),
                Actions.delay(0.25f),
                Actions.parallel(Actions.moveTo(centerX - imageFentaVik.getWidth() * 0.5f, imageFentaVik.getY(), 1.0f, Interpolation.swingOut), Actions.scaleTo(1.5f, 1.5f, 1.0f, Interpolation.swingOut)),
                Actions.delay(1.5f),
                Actions.moveTo(imageFentaVik.getX(), _stageRef.getHeight() - imageFentaVik.getHeight() - 4.0f * pad, 0.5f, Interpolation.swing)
        ));
        
        // The logo sequence above jumps at once to 5x scale off the left edge, waits 0.25 s,
        // swings back to centre at 1.5x over 1 s, holds 1.5 s and rises to the top, ending at 3.25
        // s. Its getX and getY arguments were read when the actions were built, so they hold the
        // centred position. Each icon's pop-in sets scale 0.5 instantly inside the parallel, grows
        // to 1.5 over 0.25 s while fading in, then settles at 1.0. Start delays of 1.25, 1.5,
        // 1.75, 2.0 and 2.25 s stagger the icons.
        _imageFacebook.addAction(Actions.sequence(
                Actions.delay(1.25f),
                Actions.parallel(Actions.scaleTo(0.5f, 0.5f), Actions.alpha(1.0f, 0.25f, Interpolation.sineIn), Actions.scaleTo(1.5f, 1.5f, 0.25f, Interpolation.swingIn)),
                Actions.scaleTo(1.0f, 1.0f, 0.25f, Interpolation.swing)
                ));
        // The wobble repeats Integer.MAX_VALUE times, 0.2 s per cycle, so it lasts for the life of
        // the screen; it runs alongside the pop-in because both are separate actions on the same
        // actor.
        _imageFacebook.addAction(Actions.repeat(Integer.MAX_VALUE, Actions.sequence(
                Actions.rotateBy(10.0f, 0.1f, Interpolation.sine),
                Actions.rotateBy(-10.0f, 0.1f, Interpolation.sine)
                )));
        
        _imageGooglePlus.addAction(Actions.sequence(
                Actions.delay(1.5f),
                Actions.parallel(Actions.scaleTo(0.5f, 0.5f), Actions.alpha(1.0f, 0.25f, Interpolation.sineIn), Actions.scaleTo(1.5f, 1.5f, 0.25f, Interpolation.swingIn)),
                Actions.scaleTo(1.0f, 1.0f, 0.25f, Interpolation.swing)
                ));
        _imageGooglePlus.addAction(Actions.repeat(Integer.MAX_VALUE, Actions.sequence(
                Actions.rotateBy(-10.0f, 0.1f, Interpolation.sine),
                Actions.rotateBy(10.0f, 0.1f, Interpolation.sine)
                )));
        
        _imageTwitter.addAction(Actions.sequence(
                Actions.delay(1.75f),
                Actions.parallel(Actions.scaleTo(0.5f, 0.5f), Actions.alpha(1.0f, 0.25f, Interpolation.sineIn), Actions.scaleTo(1.5f, 1.5f, 0.25f, Interpolation.swingIn)),
                Actions.scaleTo(1.0f, 1.0f, 0.25f, Interpolation.swing)
                ));
        _imageTwitter.addAction(Actions.repeat(Integer.MAX_VALUE, Actions.sequence(
                Actions.rotateBy(10.0f, 0.1f, Interpolation.sine),
                Actions.rotateBy(-10.0f, 0.1f, Interpolation.sine)
                )));
        
        _imageYoutube.addAction(Actions.sequence(
                Actions.delay(2.0f),
                Actions.parallel(Actions.scaleTo(0.5f, 0.5f), Actions.alpha(1.0f, 0.25f, Interpolation.sineIn), Actions.scaleTo(1.5f, 1.5f, 0.25f, Interpolation.swingIn)),
                Actions.scaleTo(1.0f, 1.0f, 0.25f, Interpolation.swing)
                ));
        _imageYoutube.addAction(Actions.repeat(Integer.MAX_VALUE, Actions.sequence(
                Actions.rotateBy(-10.0f, 0.1f, Interpolation.sine),
                Actions.rotateBy(10.0f, 0.1f, Interpolation.sine)
                )));
        
        _imageWebsite.addAction(Actions.sequence(
                Actions.delay(2.25f),
                Actions.parallel(Actions.scaleTo(0.5f, 0.5f), Actions.alpha(1.0f, 0.25f, Interpolation.sineIn), Actions.scaleTo(1.5f, 1.5f, 0.25f, Interpolation.swingIn)),
                Actions.scaleTo(1.0f, 1.0f, 0.25f, Interpolation.swing)
                ));
        _imageWebsite.addAction(Actions.repeat(Integer.MAX_VALUE, Actions.sequence(
                Actions.rotateBy(10.0f, 0.1f, Interpolation.sine),
                Actions.rotateBy(-10.0f, 0.1f, Interpolation.sine)
                )));
        
        // The instant moveBy shifts the label down 32 scaled units and the timed moveBy brings it
        // back over 0.5 s, so it slides up into place while fading in.
        labelFooter.addAction(Actions.sequence(
                Actions.delay(1.25f),
                Actions.parallel(Actions.moveBy(0.0f, -32.0f * App.assetScaling), Actions.alpha(1.0f, 0.5f, Interpolation.sineIn), Actions.moveBy(0.0f, 32.0f * App.assetScaling, 0.5f, Interpolation.sineOut))
                ));
        
        // The instant move puts the banner one width plus pad to the left, at x equal to minus its
        // width, just off-screen, and the timed move slides it back.
        _imageFTLGames.addAction(Actions.sequence(
                Actions.delay(1.25f),
                Actions.parallel(Actions.moveBy(-_imageFTLGames.getWidth() - pad, 0.0f), Actions.alpha(1.0f, 0.5f, Interpolation.sineIn), Actions.moveBy(_imageFTLGames.getWidth() + pad, 0.0f, 0.5f, Interpolation.sineOut))
                ));
        
        // At 3.0 s, as the logo starts rising, the icon row follows it up to just under the logo's
        // final position.
        socialIconsGroup.addAction(Actions.sequence(
                Actions.delay(3.0f),
                Actions.moveTo(socialIconsGroup.getX(), _stageRef.getHeight() - imageFentaVik.getHeight() - 5.5f * pad - _imageFacebook.getHeight(), 0.5f, Interpolation.swing)
                ));
        
        // The endless 20-unit bob starts at once, while it is still invisible; the scale and
        // fade-in start at 3.25 s, the moment the logo's sequence ends.
        _proStuffGroup.addAction(Actions.parallel(Actions.repeat(Integer.MAX_VALUE, Actions.sequence(
                Actions.moveBy(0.0f, -20.0f * App.assetScaling, 0.5f, Interpolation.sine),
                Actions.moveBy(0.0f, 20.0f * App.assetScaling, 0.5f, Interpolation.sine)
                )), Actions.sequence(
                Actions.delay(3.25f),
                Actions.parallel(Actions.scaleTo(1.0f, 1.0f, 0.5f, Interpolation.swingOut), Actions.alpha(1.0f, 0.5f, Interpolation.linear))
                )));
        
        // Super fancy fade to black
        _timerBeginFadeOut = 9.0f;
        // The fade starts 9 seconds after this point, well after every intro action has finished.
        _blacknessAlpha = 0.0f;
        // The black square covers the whole stage and starts fully transparent; it ignores touches
        // so it does not block clicks while clear.
        _imageSquare = new Image(splashScreenAtlas.findRegion("square"));
        _imageSquare.setTouchable(Touchable.disabled);
        _imageSquare.setColor(0.0f, 0.0f, 0.0f, 0.0f);
        _imageSquare.setSize(_stageRef.getWidth(), _stageRef.getHeight());
        
        _sunbeams1 = new Image(splashScreenAtlas.findRegion("sunbeams"));
        _sunbeams2 = new Image(splashScreenAtlas.findRegion("sunbeams"));
        _sunbeams1.setPosition(centerX - _sunbeams1.getWidth() * 0.5f, centerY - _sunbeams1.getHeight() * 0.5f);
        _sunbeams1.setOrigin(_sunbeams1.getWidth() * 0.5f, _sunbeams1.getHeight() * 0.5f);
        _sunbeams1.setScale(4.0f);
        _sunbeams1.setColor(1.0f, 1.0f, 1.0f, 0.0f);
        // Fades to alpha 0.2 over 2 s while turning 15 degrees every 0.5 s, that is 30 degrees per
        // second, without end.
        _sunbeams1.addAction(Actions.parallel(Actions.alpha(0.2f, 2.0f), Actions.repeat(Integer.MAX_VALUE, Actions.rotateBy(15.0f, 0.5f))));
        _sunbeams2.setPosition(centerX - _sunbeams2.getWidth() * 0.5f, centerY - _sunbeams2.getHeight() * 0.5f);
        _sunbeams2.setOrigin(_sunbeams2.getWidth() * 0.5f, _sunbeams2.getHeight() * 0.5f);
        _sunbeams2.setScale(4.0f);
        // The second copy is tinted blue, offset by 6 degrees and turned the opposite way, so the
        // two patterns cross each other.
        _sunbeams2.setColor(0.0f, 0.59f, 1.0f, 0.0f);
        _sunbeams2.setRotation(6.0f);
        _sunbeams2.addAction(Actions.parallel(Actions.alpha(0.2f, 2.0f), Actions.repeat(Integer.MAX_VALUE, Actions.rotateBy(-15.0f, 0.5f))));

        // Actors are added in drawing order: sunbeams at the back, the pro panel near the top and
        // the black square last, so the fade covers everything.
        _group = new Group();
        _group.setTouchable(Touchable.childrenOnly);
        // With transform off the group's children are drawn without a group transform matrix,
        // which suits a group that is never moved, scaled or rotated.
        _group.setTransform(false);
        _stageRef.addActor(_group);
        _group.addActor(_sunbeams1);
        _group.addActor(_sunbeams2);
        _group.addActor(labelFooter);
        _group.addActor(socialIconsGroup);
        _group.addActor(_imageFTLGames);
        _group.addActor(imageFentaVik);
        _group.addActor(_proStuffGroup);
        _group.addActor(_imageSquare);
    }
    
    /**
     * Unloads exactly the five assets queued in loadAssets, with the same flag.
     */
    @Override
    protected void unloadAssets()
    {
        super.unloadAssets();

        _assetsRef.unload(App.splashScreenAtlas, true);
        _assetsRef.unload(App.splashScreenFreeAtlas, true);
        _assetsRef.unload(App.splashScreenFreeAtlas2, true);
        _assetsRef.unload(App.fntDejavuSansCondensedOutline, true);
        _assetsRef.unload(App.fntDejavuSansCondensedBig, true);
    }
    
    /**
     * Each actor has its actions and listeners cleared, is detached from its parent and is nulled.
     * The null checks let dispose run when loadingComplete never ran, or run twice.
     */
    @Override
    public void dispose()
    {
        if (_group != null)
        {
            // Clearing the group first also detaches its children, so their later remove calls
            // find no parent.
            _group.clear();
            _group.remove();
            _group = null;
        }
        if (_imageFTLGames != null)
        {
            _imageFTLGames.clear();
            _imageFTLGames.remove();
            _imageFTLGames = null;
        }
        if (_imageFacebook != null)
        {
            _imageFacebook.clear();
            _imageFacebook.remove();
            _imageFacebook = null;
        }
        if (_imageGooglePlus != null)
        {
            _imageGooglePlus.clear();
            _imageGooglePlus.remove();
            _imageGooglePlus = null;
        }
        if (_imageTwitter != null)
        {
            _imageTwitter.clear();
            _imageTwitter.remove();
            _imageTwitter = null;
        }
        if (_imageYoutube != null)
        {
            _imageYoutube.clear();
            _imageYoutube.remove();
            _imageYoutube = null;
        }
        if (_imageWebsite != null)
        {
            _imageWebsite.clear();
            _imageWebsite.remove();
            _imageWebsite = null;
        }
        if (_proStuffGroup != null)
        {
            _proStuffGroup.clear();
            _proStuffGroup.remove();
            _proStuffGroup = null;
        }
        if (_imageSquare != null)
        {
            _imageSquare.clear();
            _imageSquare.remove();
            _imageSquare = null;
        }
        
        _backgroundTile = null;
        
        if (_sunbeams1 != null)
        {
            _sunbeams1.clear();
            _sunbeams1.remove();
            _sunbeams1 = null;
        }
        if (_sunbeams2 != null)
        {
            _sunbeams2.clear();
            _sunbeams2.remove();
            _sunbeams2 = null;
        }
        
        // The superclass is disposed last, after every actor has been released.
        super.dispose();
    }
    
    /**
     * Only a running screen draws; in any other state nothing is drawn here, background included.
     */
    @Override
    public void draw()
    {
        // Only a running screen draws; in any other state nothing is drawn here, background included.
        if (_screenState == STATE_RUNNING)
        {
            // Draw pattern
            SpriteBatch batch = (SpriteBatch)_stageRef.getBatch();
            
            batch.begin();
            batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            
            // Tiles start at the bottom-left corner and repeat until past the stage edge, so the
            // last row and column may hang over. For a 1000-unit width and 256-unit tiles the
            // columns start at 0, 256, 512 and 768. A positive tile size is required for the loops
            // to advance.
            for (float x = 0.0f; x < _stageRef.getWidth(); x += _backgroundTileWidth)
            {
                for (float y = 0.0f; y < _stageRef.getHeight(); y += _backgroundTileHeight)
                {
                    batch.draw(_backgroundTile, 
                            x,
                            y,
                            _backgroundTileWidth,
                            _backgroundTileHeight);
                }
            }
            // The batch is ended before the stage draws so the stage can begin its own batch pass
            // over the tiles.
            batch.end();
            
            // Draw image group
            _stageRef.draw();
        }
    }
    
    /**
     * Each update runs one stage of the sequence: count down, fade, request an ad once, then wait
     * for the ad to close. Once the ad has been requested the group no longer acts, so its
     * animations freeze under the black square.
     */
    @Override
    public void update(float deltaTime)
    {
        super.update(deltaTime);
        
        if (_screenState == STATE_RUNNING)
        {
            if (_flagShowAd != 2)
            {
                // The timer is only reduced while positive, so it first goes to zero or slightly
                // below and the fade starts on the following update.
                if (_timerBeginFadeOut <= 0.0f)
                {
                    if (_blacknessAlpha < 1.0f)
                    {
                        // Alpha grows with elapsed time, so at 60 updates per second about 60
                        // steps of roughly 0.0167 take it from 0 to 1.
                        _blacknessAlpha += deltaTime;
                        _imageSquare.setColor(0.0f, 0.0f, 0.0f, _blacknessAlpha);
                        // An overshoot such as 1.01 is clamped to 1. Touches are switched off at
                        // the same moment, so nothing behind the black square can be clicked.
                        if (_blacknessAlpha >= 1.0f)
                        {
                            _group.setTouchable(Touchable.disabled);
                            _blacknessAlpha = 1.0f;
                        }
                    }
                    else
                    {
                        // Reached on the update after the fade completes; the check further down
                        // in this same update then sends the ad request.
                        _flagShowAd = 1;
                    }
                }
                else
                {
                    _timerBeginFadeOut -= deltaTime;
                }
                
                // The group still acts during the fade, so the looping animations keep moving as
                // the screen darkens.
                if (_group != null)
                {
                    _group.act(deltaTime);
                }
                
                // Setting the flag to 2 first means the request is made only once, even if the ad
                // takes several updates to appear.
                if (_flagShowAd == 1)
                {
                    _flagShowAd = 2;
                    Preferences prefs = Gdx.app.getPreferences(App.preferencesString);
                    int buildCount = prefs.getInteger("count", 1);
                    // With the stored count at its default of 1 and App.isParroted false, no ad is
                    // shown.
                    if (buildCount > 1 || App.isParroted)
                    {
                        App.platform.displayInterstitialAd(this);
                    }
                    else
                    {
                        // Skipping the ad calls the listener method directly, so both paths reach
                        // the same next step.
                        onAdClosed();
                    }
                }
            }
            else
            {
                if (_flagStartNextScreen)
                {
                    // After onAdClosed, ten updates pass with the screen still black before the
                    // new screen is built on the eleventh.
                    if (_frameDelay < 10)
                    {
                        _frameDelay++;
                    }
                    else
                    {
                        // The next screen gets a freshly started ProjectData, and the false flag
                        // is passed to AnimationScreen as is.
                        ProjectData projectData = new ProjectData();
                        projectData.newProject();
                        AnimationScreen newScreen = new AnimationScreen(_appRef, projectData, false);
                        _appRef.setScreen(newScreen);
                    }
                }
            }
        }
    }
    
    /**
     * Builds an English ordinal from the last one or two digits. 11, 12 and 13 take "th" through
     * the hundreds test, so 112 gives "112th", while 22 gives "22nd" and 101 gives "101st".
     */
    private String ordinal(int number)
    {
        String output = null;
        if (number % 100 >= 11 && number % 100 <= 13)
        {
            output = number + "th";
        }
        else
        {
            // For negative input Java's remainder is negative, so -1 falls to the default case and
            // gives "-1th".
            switch (number % 10)
            {
            case 1:
                output = number + "st";
                break;
            case 2:
                output = number + "nd";
                break;
            case 3:
                output = number + "rd";
                break;
            default:
                output = number + "th";
                break;
            }
        }
        return output;
    }

    /**
     * Called by the platform when the interstitial closes, or directly by update when no ad is
     * shown; update then runs the ten-update delay and switches screens.
     */
    @Override
    public void onAdClosed()
    {
        _flagStartNextScreen = true;
    }
}
