/*
 * Wraps one model node as an instance with a static Bullet collision body whose userData points
 * back to the part, and a center taken from its bounding box. highlightOn saves a copy of each
 * material and turns it orange; highlightOff restores the copies by index. Nodes with animations
 * get a controller that play and stop drive; dispose frees the body.
 */
package com.dg.antexplorer.demo;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.physics.bullet.Bullet;
import com.badlogic.gdx.physics.bullet.collision.btCollisionObject;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.Disposable;

public class Part extends ModelInstance implements Disposable {

    /**
     * A static scratch box reused by every constructor, only to compute center.
     */
    private static final BoundingBox bounds = new BoundingBox();
    public final Vector3 center = new Vector3();
    public final btCollisionObject body;
    public int layer;
    public boolean onCollision;
    public ArrayMap<String, String> displayName;
    AnimationController controller;
    private Material selectionMaterial = new Material();
    private Array<Material> originalMaterial;

    public Part(Model model, String node) {
        super(model, node);

        selectionMaterial.set(ColorAttribute.createDiffuse(Color.ORANGE));
        originalMaterial = new Array<Material>();

        for (Material material : materials) {
            // The default shader discards fragments at or below 0.2 alpha.
            material.set(FloatAttribute.createAlphaTest(0.2f));
        }

        displayName = null;

        body = new btCollisionObject();
        // Lets a collision hit be mapped back to this Part.
        body.userData = this;
        body.setCollisionShape(Bullet.obtainStaticNodeShape(model.getNode(node), true));
        // Copies the transform as it stands now; later moves of the instance do not reach the body
        // unless it is set again.
        body.setWorldTransform(transform);

        calculateBoundingBox(bounds);
        bounds.getCenter(center);

        // Without animations controller stays null, so play and stop do nothing.
        if (animations.size > 0) {
            controller = new AnimationController(this);
        }

    }

    public void play() {
        if (controller != null)
            controller.setAnimation(animations.get(0).id, -1);
    }

    public void stop() {
        if (controller != null)
            controller.setAnimation(null);
    }

    @Override
    public void dispose() {
        originalMaterial.clear();
        selectionMaterial.clear();
        body.dispose();
    }

    /**
     * Restores, by index, the copies saved by highlightOn, so highlightOn must have run first.
     */
    public void highlightOff() {
        for (int i = 0; i < materials.size; i++) {
            Material mat = materials.get(i);
            mat.clear();
            mat.set(originalMaterial.get(i));
        }
    }

    public void highlightOn() {
        // Calls must alternate with highlightOff, since a second call would save the already
        // orange materials as the originals.
        originalMaterial.clear();

        for (int i = 0; i < materials.size; i++) {
            Material mat = materials.get(i);
            originalMaterial.add(new Material());
            originalMaterial.get(i).set(mat);
            // Clearing first drops every attribute, textures included, so only the orange diffuse
            // remains.
            mat.clear();
            mat.set(selectionMaterial);
        }
    }

}
