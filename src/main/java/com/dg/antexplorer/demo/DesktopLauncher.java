/*
 * Opens a desktop window titled AntExplorer and runs the game in it; the Lwjgl3Application
 * constructor returns only when the window's loop ends.
 */
package com.dg.antexplorer.demo;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

// Starts AntExplorer in a desktop window
public class DesktopLauncher {
    public static void main(String[] arg) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("AntExplorer");
        new Lwjgl3Application(new AntExplorer(), config);
    }
}
