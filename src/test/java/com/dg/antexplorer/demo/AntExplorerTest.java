/*
 * Drives the whole program from a JUnit thread: start launches the desktop launcher on its own
 * thread and polls until the game's screen is a ViewerScreen, then every read and input event goes
 * through onGl so it runs on the render thread between frames. The helpers find HUD actors
 * depth-first, turn actor or model points into screen coordinates, inject touchDown and touchUp
 * pairs into the current input processor and read the viewer's private fields by reflection. The
 * tests run in their numbered order and share state such as the selected part, the language and
 * the menu, so each relies on the ones before it.
 */
package com.dg.antexplorer.demo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.profiling.GLProfiler;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import static org.junit.jupiter.api.Assertions.*;

// Runs the program through its desktop launcher in a real window and acts through its own input
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AntExplorerTest {
    /**
     * Runs DesktopLauncher.main, which returns only once the window's loop ends; the last test
     * joins it.
     */
    static Thread program;
    static AntExplorer game;
    /**
     * Stays null if the viewer is not reached within the wait in start, which the first test
     * reports.
     */
    static ViewerScreen viewer;

    @BeforeAll
    static void start() throws Exception {
        program = new Thread(() -> DesktopLauncher.main(new String[0]));
        // A daemon thread does not keep the JVM alive if the window is never closed.
        program.setDaemon(true);
        program.start();
        // Polls every 100 ms for at most 600 rounds, about a minute; Gdx.app is null until the
        // application exists, so it is checked before anything is posted.
        for (int i = 0; i < 600 && viewer == null; i++) {
            Thread.sleep(100);
            if (Gdx.app != null && onGl(() -> Gdx.app.getApplicationListener() instanceof AntExplorer
                    && ((AntExplorer) Gdx.app.getApplicationListener()).getScreen() instanceof ViewerScreen)) {
                game = (AntExplorer) Gdx.app.getApplicationListener();
                viewer = (ViewerScreen) game.getScreen();
            }
        }
        // Two round trips on the render thread let at least one frame pass after the viewer became
        // the screen, before any test reads it.
        onGl(() -> null);
        onGl(() -> null);
    }

    /**
     * Posts the task to the render thread and blocks for its result; an exception thrown there
     * comes back wrapped in an ExecutionException, and if no frame runs the runnable the wait ends
     * with a TimeoutException after 20 seconds.
     */
    static <T> T onGl(Callable<T> task) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(task.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(20, TimeUnit.SECONDS);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(String name) throws Exception {
        java.lang.reflect.Field f = ViewerScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(viewer);
    }

    static <T extends Actor> T find(Class<T> type, Predicate<T> match) throws Exception {
        return onGl(() -> find(viewer.HUD.getRoot(), type, match));
    }

    @SuppressWarnings("unchecked")
    static <T extends Actor> T find(Group group, Class<T> type, Predicate<T> match) {
        for (Actor child : group.getChildren()) {
            if (type.isInstance(child) && match.test((T) child)) return (T) child;
            T found = child instanceof Group ? find((Group) child, type, match) : null;
            if (found != null) return found;
        }
        return null;
    }

    // A press and release at a point of an actor, in its own coordinates
    static void click(Actor actor, float x, float y) throws Exception {
        // localToScreenCoordinates gives y down from the top, the same convention touch events
        // use, so tap takes the point as is.
        Vector2 screen = onGl(() -> actor.localToScreenCoordinates(new Vector2(x, y)));
        tap((int) screen.x, (int) screen.y);
    }

    static void click(Actor actor) throws Exception {
        click(actor, actor.getWidth() / 2, actor.getHeight() / 2);
    }

    static void clickItem(List<String> list, int index) throws Exception {
        // Rows are measured from the list's top edge: with item height 20 and height 60, index 1
        // gives y = 60 - 20 × 1.5 = 30, the middle of the second row.
        click(list, list.getWidth() / 2, list.getHeight() - list.getItemHeight() * (index + 0.5f));
    }

    static TextButton button(String text) throws Exception {
        return find(TextButton.class, b -> b.getText().toString().equals(text));
    }

    static List<String> list(String item) throws Exception {
        // A list is identified by one of its items, so the text must appear in only one list;
        // contains with false compares by equals.
        return find(List.class, l -> l.getItems().contains(item, false));
    }

    // A tap on the screen point where a part's centre is drawn
    static Part tap(Part part) throws Exception {
        PerspectiveCamera camera = field("camera");
        // project returns window coordinates with y up from the bottom, so y is flipped against
        // the screen height before the touch.
        Vector3 p = onGl(() -> camera.project(new Vector3(part.center)));
        return tap((int) p.x, Gdx.graphics.getHeight() - (int) p.y);
    }

    /**
     * Returns the viewer's selected part after the release, or null when the tap cleared it.
     */
    static Part tap(int x, int y) throws Exception {
        onGl(() -> {
            Gdx.input.getInputProcessor().touchDown(x, y, 0, 0);
            return Gdx.input.getInputProcessor().touchUp(x, y, 0, 0);
        });
        return field("selected");
    }

    static List<String> openMenu() throws Exception {
        // The menu is the list holding the exit entry; the button is clicked only when that list
        // is hidden, so the menu ends up shown either way.
        List<String> menu = list(game.myBundle.get("salir"));
        if (!menu.isVisible()) click(button(game.myBundle.get("menu")));
        return menu;
    }

    static Part part(String node) throws Exception {
        Array<Layer> layers = field("layers");
        for (int i = 0; i < layers.size; i++)
            for (int j = 0; j < layers.get(i).size; j++)
                if (layers.get(i).get(j).nodes.first().id.equals(node)) return layers.get(i).get(j);
        return null;
    }

    static boolean orange(Part part) {
        // The selection highlight is judged by the first material's diffuse colour alone.
        ColorAttribute diffuse = (ColorAttribute) part.materials.first().get(ColorAttribute.Diffuse);
        return diffuse.color.equals(Color.ORANGE);
    }

    @Test
    @Order(1)
    void startBuildsOnePartPerNodeAndLayer() throws Exception {
        assertNotNull(viewer, "the viewer was reached");
        assertEquals(GL20.GL_NO_ERROR, (int) onGl(() -> Gdx.gl.glGetError()), "the loading screen draws nothing it has disposed");
        Array<Layer> layers = field("layers");
        // Five parts in all: four in layer 0 and the heart in layer 1.
        assertEquals(2, layers.size);
        assertEquals(4, layers.get(0).size);
        assertEquals(1, layers.get(1).size);
        assertEquals(1, part("heart").layer);
        assertTrue(part("antenna").onCollision, "a part of a nested group is pickable");
        assertFalse(part("abdomen").onCollision, "a part with no names is not pickable");
        // Five parts minus the unnamed abdomen gives the four collision objects.
        assertEquals(4, viewer.collisionWorld.getNumCollisionObjects());
    }

    @Test
    @Order(2)
    void tapSelectsNamedPartsAndClearsOnEmptySpaceOrUnnamedPart() throws Exception {
        Part head = part("head"), thorax = part("thorax");
        assertSame(head, tap(head));
        assertTrue(orange(head));
        assertEquals(head.displayName.get(game.language), onGl(() -> viewer.partLabel.getText().toString()));
        PerspectiveCamera camera = field("camera");
        // Within one pixel, the selected part's centre projects to the horizontal middle of the
        // window.
        assertEquals(Gdx.graphics.getWidth() / 2f, onGl(() -> camera.project(new Vector3(head.center)).x), 1f,
                "the camera aims at the selected part");

        assertSame(thorax, tap(thorax));
        assertFalse(orange(head), "the previous part gets its materials back");

        // An unnamed part clears the selection as empty space does; the head is then selected
        // again so the following tap has something to clear.
        assertNull(tap(part("abdomen")));
        assertFalse(orange(thorax));
        assertSame(head, tap(head));
        assertNull(tap(5, Gdx.graphics.getHeight() / 2), "a tap on empty space clears the selection");
    }

    @Test
    @Order(3)
    void cameraButtonsMoveAndHomeRestores() throws Exception {
        PerspectiveCamera camera = field("camera");
        // Image buttons carry no text, so they are told apart by their skin style.
        ImageButton up = find(ImageButton.class, b -> b.getStyle() == viewer.skin.get("upButton", ImageButton.ImageButtonStyle.class));
        click(up);
        assertTrue(onGl(() -> camera.position.y) < 0f, "up moves the camera along its up axis");
        click(find(ImageButton.class, b -> b.getStyle() == viewer.skin.get("homeButton", ImageButton.ImageButtonStyle.class)));
        // The home view puts the camera at (1.5, 0, 0) looking along -x, the direction checked to
        // within 1e-4.
        assertEquals(new Vector3(1.5f, 0f, 0f), onGl(() -> new Vector3(camera.position)));
        assertTrue(onGl(() -> camera.direction.epsilonEquals(-1f, 0f, 0f, 1e-4f)));
    }

    @Test
    @Order(4)
    void menuButtonShowsAndHidesTheMenu() throws Exception {
        List<String> menu = list(game.myBundle.get("salir"));
        TextButton menuButton = button(game.myBundle.get("menu"));
        // One button toggles the menu, and two clicks leave it closed for the next test.
        click(menuButton);
        assertTrue(menu.isVisible());
        click(menuButton);
        assertFalse(menu.isVisible());
    }

    @Test
    @Order(5)
    void languageListSwitchesPartNames() throws Exception {
        tap(part("head"));
        for (int language = 0; language < 2; language++) {
            // Menu entry 1 opens the language list, whose entry 0 gives the Spanish name and entry
            // 1 the English one, read from the label of the head selected above; ending on entry 1
            // leaves the game in English.
            clickItem(openMenu(), 1);
            clickItem(list(game.myBundle.get("ingles")), language);
            assertEquals(language == 0 ? "Cabeza" : "Head", onGl(() -> viewer.partLabel.getText().toString()));
        }
        assertEquals("en", game.language);
    }

    @Test
    @Order(6)
    void shadersListSwitchesTheBatchAndRunsExtraPasses() throws Exception {
        GLProfiler profiler = onGl(() -> new GLProfiler(Gdx.graphics));
        // Arrays let the lambdas run on the render thread write the results; drawCalls is indexed
        // by shader.
        long[] drawCalls = new long[2], firstFrame = new long[1];
        // Halo, index 1, is measured first and the default last, so the program ends on the
        // built-in batch; each round opens the menu and picks its entry 0 to reach the shader
        // list.
        for (int shader = 1; shader >= 0; shader--) {
            Object batch = game.modelBatch;
            clickItem(openMenu(), 0);
            clickItem(list("halo"), shader);
            assertNotSame(batch, game.modelBatch, "a new batch draws the parts");
            onGl(() -> {
                profiler.enable();
                profiler.reset();
                // The frame id at reset is the baseline of the average: for example 30 draw calls
                // counted over 3 frames give 10 per frame.
                firstFrame[0] = Gdx.graphics.getFrameId();
                return null;
            });
            // Draw calls per frame: more than one frame may pass between two runnables
            drawCalls[shader] = onGl(() -> profiler.getDrawCalls() / (Gdx.graphics.getFrameId() - firstFrame[0]));
            onGl(() -> {
                profiler.disable();
                return null;
            });
        }
        // Under halo each of the five parts must issue passes - 1 more draw calls per frame than
        // under the default batch.
        assertEquals(5L * (MultiPassShader.passes - 1), drawCalls[1] - drawCalls[0], "each part draws its extra passes");
        click(button(game.myBundle.get("menu")));
    }

    @Test
    @Order(7)
    void playMovesTheAnimatedPartAndStopHaltsIt() throws Exception {
        Part antenna = part("antenna"), head = part("head");
        assertSame(head, tap(head));
        click(button("\u0017"));
        // The array is cloned because the live one is rewritten as the animation runs; comparing
        // the copy with the live array 200 ms later shows whether the antenna moved.
        float[] before = onGl(() -> antenna.nodes.first().globalTransform.val.clone());
        Thread.sleep(200);
        assertFalse(Arrays.equals(before, onGl(() -> antenna.nodes.first().globalTransform.val)), "the antenna moves");
        // While playing, a tap on the thorax leaves the head selected.
        assertSame(head, tap(part("thorax")), "taps do not select while playing");

        click(button("\u001f"));
        float[] stopped = onGl(() -> antenna.nodes.first().globalTransform.val.clone());
        Thread.sleep(200);
        // After the second button, two snapshots 200 ms apart must match element by element.
        assertArrayEquals(stopped, onGl(() -> antenna.nodes.first().globalTransform.val), "the antenna stands still");
        assertSame(part("thorax"), tap(part("thorax")), "taps select again");
    }

    @Test
    @Order(8)
    void fadedLayerLeavesPickingAndComesBack() throws Exception {
        // The first slider found depth-first is the one that fades the outer layer.
        Slider outer = find(Slider.class, s -> true);
        Part heart = part("heart");
        // At 0.2 the outer layer no longer catches the tap, so it reaches the heart inside; back
        // at 1, the same tap hits the thorax again.
        onGl(() -> outer.setValue(0.2f));
        assertSame(heart, tap(heart), "a tap reaches the inner part");
        onGl(() -> outer.setValue(1f));
        assertSame(part("thorax"), tap(heart), "the outer part is picked again");
    }

    @Test
    @Order(9)
    void exitEntryClosesTheProgram() throws Exception {
        // Menu entry 2 exits; once the window closes, the launcher's main returns and the program
        // thread ends, which join waits up to 20 seconds for.
        clickItem(openMenu(), 2);
        program.join(20000);
        assertFalse(program.isAlive());
    }
}
