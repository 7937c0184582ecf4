/*
 * Holds what every screen shares: the asset manager, the text bundle, three fonts, the chosen
 * part-name language and the model batch. create builds all of them before showing LoadingScreen,
 * setShader can rebuild the batch at any time from a name in shaders, and dispose releases them
 * after the current screen is hidden.
 */
package com.dg.antexplorer.demo;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.shaders.DefaultShader;
import com.badlogic.gdx.graphics.g3d.utils.DefaultShaderProvider;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;

// The application: shared assets, fonts, texts and the batch that draws the model
public class AntExplorer extends Game {
    public AssetManager assets;
    public String modelFile = "ant.g3dj";
    public String XMLFile = "ant.xml";
    public I18NBundle myBundle;
    public BitmapFont font;
    public BitmapFont partFont;
    public BitmapFont figureFont;
    // Language id of the part names: "es" or "en"
    public String language;
    public ModelBatch modelBatch;
    /**
     * The first entry stands for libGDX's built-in shader, so it must stay first for setShader to
     * tell it apart.
     */
    public Array<String> shaders = new Array<String>(new String[]{"default", "halo"});

    @Override
    public void create() {
        assets = new AssetManager();
        myBundle = I18NBundle.createBundle(Gdx.files.internal("i18n/MyBundle"));
        // Any locale whose language is not English falls back to "es".
        language = "en".equals(myBundle.getLocale().getLanguage()) ? "en" : "es";
        font = new BitmapFont();
        partFont = new BitmapFont();
        figureFont = new BitmapFont(Gdx.files.internal("figure.fnt"));
        // The batch exists before the first screen is set, so no screen ever sees a null
        // modelBatch.
        setShader(shaders.first());
        setScreen(new LoadingScreen(this));
    }

    // Draws the parts through MultiPassShader, built with the GLSL named NAME.vertex.glsl and
    // NAME.fragment.glsl, or with libGDX's own for the first entry
    public void setShader(String name) {
        // For "halo" this reads halo.vertex.glsl and halo.fragment.glsl; a missing file throws
        // here, before the old batch is disposed, so the previous batch stays in use.
        final DefaultShader.Config config = name.equals(shaders.first()) ? new DefaultShader.Config()
                : new DefaultShader.Config(Gdx.files.internal(name + ".vertex.glsl").readString(),
                Gdx.files.internal(name + ".fragment.glsl").readString());
        // Null only on the first call, from create.
        if (modelBatch != null) modelBatch.dispose();
        modelBatch = new ModelBatch(new DefaultShaderProvider(config) {
            @Override
            protected Shader createShader(Renderable renderable) {
                // Every renderable gets a MultiPassShader built from the same config chosen above.
                return new MultiPassShader(renderable, config);
            }
        });
    }

    @Override
    public void dispose() {
        // Game.dispose hides the current screen first, while the shared fonts and batch it may
        // still use are alive.
        super.dispose();
        modelBatch.dispose();
        font.dispose();
        partFont.dispose();
        figureFont.dispose();
        assets.dispose();
    }
}
