package com.dg.antexplorer.demo;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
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
    public Array<String> shaders = new Array<String>(new String[]{"default"});

    @Override
    public void create() {
        assets = new AssetManager();
        myBundle = I18NBundle.createBundle(Gdx.files.internal("i18n/MyBundle"));
        language = "en".equals(myBundle.getLocale().getLanguage()) ? "en" : "es";
        font = new BitmapFont();
        partFont = new BitmapFont();
        figureFont = new BitmapFont(Gdx.files.internal("figure.fnt"));
        setShader(shaders.first());
        setScreen(new LoadingScreen(this));
    }

    public void setShader(String name) {
        if (modelBatch != null) modelBatch.dispose();
        modelBatch = new ModelBatch();
    }

    @Override
    public void dispose() {
        super.dispose();
        modelBatch.dispose();
        font.dispose();
        partFont.dispose();
        figureFont.dispose();
        assets.dispose();
    }
}
