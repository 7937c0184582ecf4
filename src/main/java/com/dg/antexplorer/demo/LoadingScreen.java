/*
 * Shows a logo screen while the asset manager loads the logo, the model and the UI atlas, then
 * hands over to the viewer. The constructor queues the three assets, show blocks until the logo is
 * ready and builds the table, and render moves loading forward one step per frame. While it waits,
 * render pulses the background grey; once everything is loaded it switches to ViewerScreen and
 * disposes this screen.
 */
package com.dg.antexplorer.demo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

public class LoadingScreen implements Screen {
    final AntExplorer game;
    Stage stage;
    Label label;
    boolean sign;
    float color;
    BitmapFont font;

    public LoadingScreen(final AntExplorer game) {
        this.game = game;
        stage = new Stage(new ScreenViewport());

        color = 0.5f;

        game.assets.load("logodg.png", Texture.class);
        game.assets.load(game.modelFile, Model.class);
        game.assets.load("uiskin.atlas", TextureAtlas.class);
    }

    @Override
    public void render(float delta) {

        // update returns true only when the whole queue is loaded. The early return keeps the
        // disposed stage from being drawn.
        if (game.assets.update()) {

            game.setScreen(new ViewerScreen(game));
            dispose();
            return;
        }
        // The grey moves 0.005 per frame. Starting at 0.5 and falling, it reaches 0 after 100
        // frames, rises to 1 over 200 frames, and then falls again.
        if (sign) {
            color = color + 0.005f;
            if (color > 1) {
                sign = false;
                color = 1;
            }
        } else {
            color = color - 0.005f;
            if (color < 0) {
                sign = true;
                color = 0;
            }
        }
        Gdx.gl20.glClearColor(color, color, color, 1);
        Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);

        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void show() {

        // Spins on the logo alone, which the constructor must already have queued; the other
        // assets keep loading in render.
        while (!game.assets.isLoaded("logodg.png")) {
            game.assets.update();
        }

        Table table = new Table();
        table.setFillParent(true);

        Table innerTable = new Table();

        Image image = new Image(game.assets.get("logodg.png", Texture.class));
        image.setScaling(Scaling.fit);

        table.add(image).expand();
        table.row();
        table.add(innerTable).fill();

        font = new BitmapFont();
        // The text comes from the bundle key "cargando", and this local label, not the field, is
        // the one placed in the table.
        Label label = new Label(game.myBundle.get("cargando"), new Label.LabelStyle(font, Color.WHITE));
        innerTable.add(label).expand().bottom().left();

        Label nameLabel = new Label("Didactic Game", new Label.LabelStyle(font, Color.WHITE));
        innerTable.add(nameLabel).expand().bottom().right();

        stage.addActor(table);
    }

    @Override
    public void hide() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
        stage.dispose();
        // The font is created in show, so this relies on show having run.
        font.dispose();
        Gdx.app.log("Disposed: ", "LoadingScreen");
    }
}
