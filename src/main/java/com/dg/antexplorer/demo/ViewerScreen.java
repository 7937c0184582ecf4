/*
 * A libGDX screen that shows a 3D model split into layers of parts and lets the user orbit it, tap
 * a part to select it, and change each layer's opacity, the shader and the language from an
 * overlay. The constructor sets up the camera, light, Bullet collision world and skin, then
 * LoadXML fills the name dictionaries and one empty Layer per layer element. CreateHUD then builds
 * widgets that read those layers and dictionaries, so it has to run after LoadXML. On the first
 * render, doneLoading turns the model's nodes into Parts and registers the named ones with the
 * collision world. After that, tap casts a ray into that world and setSelected highlights the hit
 * part and aims the camera at it.
 */
package com.dg.antexplorer.demo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.utils.CameraInputController;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.physics.bullet.Bullet;
import com.badlogic.gdx.physics.bullet.collision.ClosestRayResultCallback;
import com.badlogic.gdx.physics.bullet.collision.btBroadphaseInterface;
import com.badlogic.gdx.physics.bullet.collision.btCollisionConfiguration;
import com.badlogic.gdx.physics.bullet.collision.btCollisionDispatcher;
import com.badlogic.gdx.physics.bullet.collision.btCollisionObject;
import com.badlogic.gdx.physics.bullet.collision.btCollisionWorld;
import com.badlogic.gdx.physics.bullet.collision.btDbvtBroadphase;
import com.badlogic.gdx.physics.bullet.collision.btDefaultCollisionConfiguration;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.SerializationException;
import com.badlogic.gdx.utils.StringBuilder;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * Of the gesture callbacks, only tap does any work; the rest return false so the gesture passes on
 * to the camera controller in the input chain.
 */
public class ViewerScreen implements Screen, GestureDetector.GestureListener {

    //HUD
    protected Skin skin;
    /**
     * Drawn after the 3D pass in render, so the widgets appear on top of the model.
     */
    protected Stage HUD;
    protected Label FPSLabel;
    /**
     * Text is rebuilt every frame from the selected part's name in the current language, and the
     * label is moved to that part's projected centre.
     */
    protected Label partLabel;

    // Dictionaries loaded from the XML file
    private	ArrayMap<String, Array<String>>	dictionaryGroups;
    /**
     * Entry j lists the part names for layers.get(j); the indices line up because LoadXML appends
     * one Layer and one list for each layer element.
     */
    private	Array<Array<String>> 			dictionaryLayers;
    /**
     * Maps a part name to its own map of language id to display name; the inner map is null when
     * the part element has no lang children.
     */
    private ArrayMap<String, ArrayMap<String, String>> dictionaryParts;
    /**
     * Maps a language id such as "es" or "en" to the model title; LoadXML sets it to null when the
     * file has no top-level lang element.
     */
    private ArrayMap<String, String> 		dictionaryModelName;

    /**
     * Feeds taps on the 3D view to tap() through the input multiplexer.
     */
    final GestureDetector viewerGD;
    /**
     * Shared fonts, asset manager, model batch, text bundle, shader list and current language all
     * come from here.
     */
    final AntExplorer game;
    //Camera
    private PerspectiveCamera camera;
    /**
     * Sized from the window at construction time and updated by resize().
     */
    private Viewport viewport;
    private CameraInputController camController;

    //Lights
    private Environment lights;
    /**
     * render() sets its direction to the camera's every frame, so it always lights the side being
     * viewed.
     */
    private DirectionalLight dirLight;

    //Model
    private Array<Layer>	layers;			// Array containing Layer objects

    // Variable for text displayed for FPS and part name
    protected StringBuilder stringBuilder;
    // Indicates if the assets are still being loaded
    private boolean loading;
    // auxiliary vectors used for camera movement and ray collisions
    private final Vector3 tmpV1 = new Vector3();
    /**
     * Scratch vector for the up and down buttons; tmpV1 serves the left and right buttons and the
     * label projection.
     */
    private final Vector3 tmpV2 = new Vector3();
    /**
     * Ray endpoints, refilled on every tap.
     */
    Vector3 rayFrom = new Vector3();
    Vector3 rayTo = new Vector3();
    /**
     * Changed only through setSelected. Only parts with a non-null displayName are added to the
     * collision world, so a part picked by tap always has a name for render() to show.
     */
    private Part selected; // the part currently selected

    /**
     * Collision-only Bullet world with no dynamics; it is used just for ray picking in tap().
     */
    btCollisionConfiguration collisionConfiguration;
    btCollisionDispatcher dispatcher;
    btBroadphaseInterface broadphase;
    btCollisionWorld collisionWorld;
    /**
     * Reused for every tap instead of being allocated per test.
     */
    ClosestRayResultCallback rayTestCB;

    /**
     * Steps run in a fixed order: Bullet must be initialised before any bt* object is made, and
     * the skin must hold its fonts before the HUD styles use them.
     */
    public ViewerScreen(final AntExplorer g) {
        game = g;
        stringBuilder = new StringBuilder();
        loading = true;
        viewerGD = new GestureDetector(this);

        //Init Bullet physics
        Bullet.init();

        //Init camera and lights
        camera = new PerspectiveCamera();
        // The camera starts 1.5 units out on the x axis looking at the origin. The near/far range
        // of 0.025 to 10 gives a depth ratio of 400.
        viewport = new ExtendViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), camera);
        camera.position.set(1.5f, 0f, 0f);
        camera.lookAt(0, 0, 0f);
        camera.near = 0.025f;
        camera.far = 10.0f;
        camera.update();

        camController = new CameraInputController(camera);
        // Tuning values for how far a drag, a scroll step and a pinch move the camera.
        camController.translateUnits = 2f;
        camController.scrollFactor = -0.02f;
        camController.pinchZoomFactor = 2f;
        // Turn on the lights
        lights = new Environment();
        lights.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.4f, 0.4f, 0.4f, 1f));
        // Starts along the camera's initial direction (-1, 0, 0); render keeps it in step
        // afterwards.
        dirLight = new DirectionalLight().set(0.8f, 0.8f, 0.8f, camera.direction);
        lights.add(dirLight);
        // Turn on the collision detector
        collisionConfiguration = new btDefaultCollisionConfiguration();
        dispatcher = new btCollisionDispatcher(collisionConfiguration);
        broadphase = new btDbvtBroadphase();
        collisionWorld = new btCollisionWorld(dispatcher, broadphase, collisionConfiguration);
        // Placeholder endpoints only; tap() overwrites from, to, hit fraction and object before
        // each test.
        rayTestCB = new ClosestRayResultCallback(Vector3.Zero, Vector3.Z);
        //Init assets
        skin = new Skin();
        // Fonts and atlas regions are added before skin.load so the styles in uiskin.json can
        // resolve them by name.
        skin.add("partFont", game.partFont);
        skin.add("font", game.font);
        skin.add("figureFont", game.figureFont);
        skin.addRegions(game.assets.get("uiskin.atlas", TextureAtlas.class));
        skin.load(Gdx.files.internal("uiskin.json"));

        // Fills layers and dictionaryModelName, which CreateHUD reads while building the sliders
        // and the title.
        LoadXML(game.XMLFile);
        CreateHUD();
        // Order matters: the multiplexer offers each event to the HUD first, then the tap
        // detector, which leaves touches unhandled, then the camera controller.
        Gdx.input.setInputProcessor(new InputMultiplexer(HUD, viewerGD, camController));
    }

    /**
     * Builds the HUD stage: the title and submenu in a centre table, plus a right-hand column with
     * the menu, animation buttons, one opacity slider per layer and the camera pad.
     */
    private void CreateHUD() {
        // UI overlay with the menu and camera controls
        HUD = new Stage(new ScreenViewport());
        final Stack subMenu = new Stack();
        subMenu.setVisible(false);
        final Table center = new Table(skin);
        FPSLabel = new Label(" ", new Label.LabelStyle(game.font, Color.WHITE));
        partLabel = new Label(" ", new Label.LabelStyle(game.partFont, Color.WHITE));
        partLabel.setAlignment(Align.center);

        final ImageButton upButton = new ImageButton(skin, "upButton");
        upButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Moves the camera against its up vector by 5% of its distance from the origin, so
                // the model shifts up on screen. From (1.5, 0, 0) that is a step of 0.075.
                camera.translate(tmpV2.set(camera.up).scl(-camera.position.len() * 0.05f));
                camera.update();
            }
        });
        final ImageButton downButton = new ImageButton(skin, "downButton");
        downButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                camera.translate(tmpV2.set(camera.up).scl(camera.position.len() * 0.05f));
                camera.update();
            }
        });
        final ImageButton leftButton = new ImageButton(skin, "leftButton");
        leftButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // direction × up is the camera's right vector; from (1.5, 0, 0) looking at the
                // origin with up +y it is (0, 0, -1). Moving the camera that way shifts the model
                // left on screen.
                camera.translate(tmpV1.set(camera.direction).crs(camera.up).nor().scl(camera.position.len() * 0.05f));
                camera.update();
            }
        });
        final ImageButton rightButton = new ImageButton(skin, "rightButton");
        rightButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                camera.translate(tmpV1.set(camera.direction).crs(camera.up).nor().scl(-camera.position.len() * 0.05f));
                camera.update();
            }
        });
        final ImageButton homeButton = new ImageButton(skin, "homeButton");
        homeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Resets the orbit target as well as the pose, so after leaving a selected part,
                // dragging orbits the origin again.
                camController.target.set(0, 0, 0);
                camera.position.set(1.5f, 0f, 0f);
                camera.lookAt(0,0,0);
                camera.up.set(0f, 1f, 0f);
                camera.update();
            }
        });

        final Table cameraButtons = new Table();
        // The division is done on ints before widening to float; a 1080-pixel-wide window gives
        // cells of 54.
        float cellSize = Gdx.graphics.getWidth() / 20;
        // Builds a 3x3 grid with empty corners: up on top, left/home/right in the middle and down
        // below.
        cameraButtons.add();
        cameraButtons.add(upButton).size(cellSize);
        cameraButtons.add();
        cameraButtons.row();
        cameraButtons.add(leftButton).size(cellSize);
        cameraButtons.add(homeButton).size(cellSize);
        cameraButtons.add(rightButton).size(cellSize);
        cameraButtons.row();
        cameraButtons.add();
        cameraButtons.add(downButton).size(cellSize);
        cameraButtons.bottom().right();

        cameraButtons.setPosition(Gdx.graphics.getWidth(), 0);

        final List<String> shadersList = new List<String>(skin);
        // The shader name picked here is passed straight to game.setShader.
        shadersList.setItems(game.shaders);
        shadersList.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                //remove shader list
                subMenu.removeActorAt(0, true);
                game.setShader(shadersList.getSelected());
            }
        });

        final List<String> languageList = new List<String>(skin);
        languageList.setItems(game.myBundle.get("espanol"), game.myBundle.get("ingles"));
        languageList.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                //remove language list
                subMenu.removeActorAt(0, true);
                // Indices follow the setItems order: 0 is the Spanish entry and 1 the English one.
                // render reads game.language every frame, so the part label switches at once.
                switch (languageList.getSelectedIndex()) {
                    case 0:
                        game.language = "es";
                        break;
                    case 1:
                        game.language = "en";
                        break;
                    default:
                        break;
                }
            }
        });

        final List<String> menuList = new List<String>(skin);
        menuList.setVisible(false);
        // Item order (shaders, language, exit) must match the switch cases below.
        menuList.setItems(game.myBundle.get("shaders"), game.myBundle.get("idioma"), game.myBundle.get("salir"));
        menuList.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                //remove submenu
                if (subMenu.getChildren().size > 0) {
                    subMenu.removeActorAt(0, true);
                }
                switch (menuList.getSelectedIndex()) {
                    case 0:
                        subMenu.add(shadersList);
                        break;
                    case 1:
                        subMenu.add(languageList);
                        break;
                    case 2:
                        // Frees this screen's native Bullet objects and widgets before the
                        // application exits.
                        dispose();
                        Gdx.app.exit();
                        break;
                    default:
                        break;
                }
                // Moves the submenu down one line per menu index so it sits beside the row that
                // was clicked; choosing the language item (index 1) pads it by one line height.
                center.getCell(subMenu).padTop(game.partFont.getLineHeight() * menuList.getSelectedIndex());
            }
        });

        TextButton menuButton = new TextButton(game.myBundle.get("menu"), skin);
        menuButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Toggles the menu and makes the submenu follow it, so hiding the menu also hides
                // any open sublist.
                menuList.setVisible(!menuList.isVisible());
                subMenu.setVisible(menuList.isVisible());
            }
        });
        //los botones para manejar animaciones
        TextButton playButton = new TextButton("\u0017", skin,"figure");
        playButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                for (Layer parts_layer : layers) {
                    for (Part part : parts_layer) {
                        part.play();
                        Gdx.input.setInputProcessor(new InputMultiplexer(HUD, camController));
                    }
                }
            }
        });
        TextButton stopButton = new TextButton("\u001f", skin,"figure");
        stopButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                for (Layer parts_layer : layers) {
                    for (Part part : parts_layer) {
                        part.stop();
                        // Stop restores the full chain from the constructor, so tap selection
                        // works again.
                        Gdx.input.setInputProcessor(new InputMultiplexer(HUD, viewerGD, camController));
                    }
                }
            }
        });
        final Table menu = new Table(skin);
        // Clipping keeps the menu's children from drawing outside the table's bounds.
        menu.setClip(true);
        menu.add(menuButton).top().right();
        menu.row();
        menu.add(menuList).expandY().right().top();
        menu.row();
        final Table animationButtons = new Table();
        animationButtons.add(playButton);
        animationButtons.add(stopButton);
        menu.add(animationButtons).right();
        // One slider per layer sets its opacity
        for (final Layer layer : layers) {
            // Slider range is 0 to 1 in steps of 0.05, starting at the layer's current opacity;
            // each change is written straight to its layer.
            final Slider slider = new Slider(0f, 1f, 0.05f, false, skin);
            slider.setValue(layer.getOpacity());
            slider.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    layer.setOpacity(slider.getValue());
                }
            });
            menu.row();
            menu.add(slider).right();
        }
        menu.row();
        menu.add(cameraButtons).bottom().right();
        // The title is looked up once, in the language active when the HUD is built.
        center.add(dictionaryModelName.get(game.language)).expandX();
        center.row();
        // The menu listener later replaces this cell's top padding through
        // center.getCell(subMenu).
        center.add(subMenu).expand().right().top().padRight(5);
        //Main container table
        Table mainTable = new Table(skin);
        // Makes the root table cover the whole stage, so the menu column can sit against the right
        // edge.
        mainTable.setFillParent(true);
        mainTable.add(center).expand().fill();
        mainTable.add(menu).fillY().right().top();
        //Main Stage
        HUD.addActor(FPSLabel);
        HUD.addActor(partLabel);
        HUD.addActor(mainTable);
    }

    /**
     * Reads the XML four times, once per section, each with its own SerializationException handler
     * that only prints the trace. A parse failure leaves the dictionaries and layers empty rather
     * than stopping the screen.
     */
    private void LoadXML(String xmlFile) {
        //Define the container objects.
        dictionaryParts = new ArrayMap<String, ArrayMap<String, String>>();
        dictionaryGroups = new ArrayMap<String, Array<String>>();
        dictionaryLayers = new Array<Array<String>>();
        dictionaryModelName = new ArrayMap<String, String>();
        layers = new Array<Layer>();
        //Load models names
        Array<XmlReader.Element> modelNames;
        try {
            modelNames = new XmlReader().parse(Gdx.files.internal(xmlFile)).getChildrenByName("lang");
            // Top-level lang elements give the model title for each language id.
            if (modelNames.size != 0) {
                for (XmlReader.Element lang : modelNames) {
                    dictionaryModelName.put(lang.get("id"), lang.get("name"));
                }
            } else {
                dictionaryModelName = null;
            }
        } catch (SerializationException e) {
            e.printStackTrace();
        }
        //Load part names
        Array<XmlReader.Element> part;
        Array<XmlReader.Element> displayName;
        ArrayMap<String, String> dictionaryNames;
        try {
            part = new XmlReader().parse(Gdx.files.internal(xmlFile)).getChildrenByName("part");
            // Each part name gets its per-language names; a repeated part name replaces the
            // earlier entry, because ArrayMap.put overwrites existing keys.
            for (XmlReader.Element p : part) {
                displayName = p.getChildrenByName("lang");
                if (displayName.size != 0) {
                    dictionaryNames = new ArrayMap<String, String>();
                    for (XmlReader.Element el : displayName) {
                        dictionaryNames.put(el.get("id"), el.get("name"));
                    }
                } else {
                    dictionaryNames = null;
                }
                dictionaryParts.put(p.get("name"), dictionaryNames);
            }
        } catch (SerializationException e) {
            e.printStackTrace();
        }
        //Load groups
        Array<XmlReader.Element> group;
        Array<XmlReader.Element> subpart;
        Array<XmlReader.Element> subgroup;
        Array<String> partlist;
        try {
            // A group's list holds its own part names, then the contents of any nested groups.
            // Nested groups are looked up among groups already read, so they must come earlier in
            // the file. For example, A = [x] followed by B with part y and group A gives B = [y,
            // x].
            group = new XmlReader().parse(Gdx.files.internal(xmlFile)).getChildrenByName("group");
            for (XmlReader.Element g : group) {
                partlist = new Array<>();
                subpart = g.getChildrenByName("part");
                for (XmlReader.Element p : subpart) {
                    partlist.add(p.get("name"));
                }
                subgroup = g.getChildrenByName("group");
                for (XmlReader.Element sg : subgroup) {
                    partlist.addAll(dictionaryGroups.get(sg.get("name")));
                }
                //add to dictionary
                dictionaryGroups.put(g.get("name"), partlist);
            }
        } catch (SerializationException e) {
            e.printStackTrace();
        }
        //Load layers
        Array<XmlReader.Element> layer;
        Array<XmlReader.Element> subelements;
        try {
            layer = new XmlReader().parse(Gdx.files.internal(xmlFile)).getChildrenByName("layer");
            for (XmlReader.Element l : layer) {
                partlist = new Array<>();
                // One Layer is added per layer element, in document order, which keeps layers and
                // dictionaryLayers index-aligned.
                layers.add(new Layer(this));
                subelements = l.getChildrenByName("part");
                for (XmlReader.Element p : subelements) {
                    partlist.add(p.get("name"));
                }
                // Groups referenced by a layer are expanded the same way, from dictionaryGroups.
                subelements = l.getChildrenByName("group");
                for (XmlReader.Element sg : subelements) {
                    partlist.addAll(dictionaryGroups.get(sg.get("name")));
                }
                //add to dictionary
                dictionaryLayers.add(partlist);
            }
        } catch (SerializationException e) {
            e.printStackTrace();
        }
    }

    //Builds the parts from the loaded model.
    private void doneLoading(String file) {
        // The model must already be loaded in the asset manager, because get does not wait for
        // loading.
        Model model = game.assets.get(file, Model.class);
        for (int i = 0; i < model.nodes.size; i++) {
            for (int j = 0; j < layers.size; j++) {
                // Names are compared with equals. A node listed in two layers becomes two separate
                // Parts, one per layer.
                if (dictionaryLayers.get(j).contains(model.nodes.get(i).id, false)) {
                    Part instance = new Part(model, model.nodes.get(i).id);
                    // name for each part
                    instance.displayName = dictionaryParts.get(model.nodes.get(i).id);
                    layers.get(j).add(instance);
                    instance.layer = j;
                    if (instance.displayName != null) {
                        // Only named parts are registered for ray picking; unnamed ones are still
                        // drawn but cannot be selected.
                        collisionWorld.addCollisionObject(instance.body);
                        instance.onCollision = true;
                    }else{
                        Gdx.app.log("Alerta: displayName=null",model.nodes.get(i).id);
                    }
                }
            }
        }
        // Clearing the flag makes render build the parts only on its first frame.
        loading = false;
    }

    @Override
    public void render(float delta) {
        // The model is built synchronously inside the first render call.
        if (loading) {
            doneLoading(game.modelFile);
        }
        camController.update();
        // Update directional light
        dirLight.set(dirLight.color, camera.direction);
        //Set Viewport before rendering 3D
        Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // Clears to mid-grey. The coverage bit is added only when the buffer format uses coverage
        // sampling.
        Gdx.gl.glClearColor(0.5f, 0.5f, 0.5f, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT | (Gdx.graphics.getBufferFormat().coverageSampling ? GL20.GL_COVERAGE_BUFFER_BIT_NV : 0));

        game.modelBatch.begin(camera);
        for (Layer parts_layer : layers) {
            for (Part part : parts_layer) {
                // Parts without an animation controller are drawn in their current pose.
                if (part.controller != null) part.controller.update(delta);
                game.modelBatch.render(part, lights);
            }
        }
        game.modelBatch.end();
        //HUD ---------------------
        stringBuilder.setLength(0);
        if (loading) {
            stringBuilder.append(game.myBundle.get("cargando"));
        } else {
            stringBuilder.append(" FPS: ").append(Gdx.graphics.getFramesPerSecond());
        }
        FPSLabel.setText(stringBuilder);
        stringBuilder.setLength(0);
        if(selected != null){
            stringBuilder.append(selected.displayName.get(game.language));
            // Projects the part's world centre to screen pixels, which become the label's position
            // on the HUD stage.
            camera.project(tmpV1.set(selected.center));
            partLabel.setPosition(tmpV1.x, tmpV1.y);
        }
        // With nothing selected the builder is empty, so the label shows no text.
        partLabel.setText(stringBuilder);
        HUD.act(delta);
        HUD.draw();
    }

    /**
     * Does nothing if the same part is selected again. The old part is un-highlighted and the view
     * returned to the origin before the new part is highlighted and looked at. The camera turns
     * toward the new centre without moving, and it becomes the orbit target.
     */
    public void setSelected(Part part){
        if(selected != part){
            if(selected != null){
                selected.highlightOff();
                //return camera to previous orientation looking at initial position
                camController.target.set(0,0,0);
                // The camera position is kept and only the orientation is reset, with up set back
                // to +y.
                camera.lookAt(0f,0f,0f);
                camera.up.set(0f, 1f, 0f);
                camera.update();
            }
            selected = part;
            if(selected != null){
                selected.highlightOn();
                //update the camera to point to the center of the selected part
                camController.target.set(selected.center);
                camera.lookAt(selected.center);
                camera.update();
            }
        }
    }

    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
        // Returning false lets the camera controller also receive the touch and start its drag.
        return false;
    }

    @Override
    public boolean tap(float x, float y, int count, int button) {
        // Builds a ray from the tap's screen point through the scene.
        Ray ray = camera.getPickRay(x, y);
        rayFrom.set(ray.origin);
        // Extending the ray 50 units reaches well past camera.far (10), so anything visible can be
        // hit.
        rayTo.set(ray.direction).scl(50f).add(rayFrom); // 50 units max from the origin
        // Because we reuse the ClosestRayResultCallback, we need to reset it's values
        rayTestCB.setCollisionObject(null);
        rayTestCB.setClosestHitFraction(1f);
        rayTestCB.setRayFromWorld(rayFrom);
        rayTestCB.setRayToWorld(rayTo);
        collisionWorld.rayTest(rayFrom, rayTo, rayTestCB);
        // The cast requires every object added to collisionWorld to carry its Part as userData.
        if (rayTestCB.hasHit()) {
            final btCollisionObject obj = rayTestCB.getCollisionObject();
            setSelected((Part) obj.userData);
        }else{
            // Tapping empty space clears the selection and points the camera back at the origin.
            setSelected(null);
        }
        // The tap is left unhandled, so the camera controller still gets the touchUp that ends
        // its drag.
        return false;
    }

    /**
     * Long presses, flings, pans, zooms and pinches are not handled here and fall through to the
     * camera controller.
     */
    @Override
    public boolean longPress(float x, float y) {
        return false;
    }

    @Override
    public boolean fling(float velocityX, float velocityY, int button) {
        return false;
    }

    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        return false;
    }

    @Override
    public boolean panStop(float x, float y, int pointer, int button) {
        return false;
    }

    @Override
    public boolean zoom(float initialDistance, float distance) {
        return false;
    }

    @Override
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        return false;
    }

    @Override
    public void pinchStop() {
    }

    /**
     * The menu's exit item calls this before Gdx.app.exit(). It disposes the collision world and
     * the parts' native objects, then the callback, HUD, skin and the remaining Bullet objects.
     */
    @Override
    public void dispose() {
        dictionaryParts.clear();
        dictionaryGroups.clear();
        dictionaryLayers.clear();
        collisionWorld.dispose();
        for (int i = 0; i < layers.size; i++) {
            for (Part part : layers.get(i)) {
                part.dispose();
            }
        }
        layers.clear();
        // The callback is nulled after disposal so a second call skips it.
        if (rayTestCB != null) rayTestCB.dispose();
        rayTestCB = null;
        HUD.dispose();
        skin.dispose();
        dispatcher.dispose();
        collisionConfiguration.dispose();
        broadphase.dispose();
    }

    /**
     * Updates both viewports; passing true centres the HUD camera so stage (0, 0) is the
     * bottom-left corner of the window.
     */
    @Override
    public void resize(int width, int height) {
        viewport.update(width, height);
        HUD.getViewport().update(width, height, true);
    }

    /**
     * The input processor is set in the constructor, so showing the screen needs no extra setup.
     */
    @Override
    public void show() {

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

}
