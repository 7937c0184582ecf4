/*
 * Holds a group of Parts that share one opacity. setOpacity applies a single blending attribute to
 * every material of every part in the group and adds or removes each part's body in the viewer's
 * collision world.
 */
package com.dg.antexplorer.demo;

import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.utils.Array;

public class Layer extends Array<Part> {
    final ViewerScreen viewerScreen;
    private float opacity;

    Layer(ViewerScreen vs) {
        // Unordered array with initial capacity 6, so removals may reorder parts.
        super(false, 6);
        viewerScreen = vs;
        this.opacity = 1f;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
        final BlendingAttribute blending;
        // At exactly 1 blending is switched off, so the parts draw as opaque.
        if (opacity == 1f) {
            blending = new BlendingAttribute(false, 1f);
        } else {
            blending = new BlendingAttribute(opacity);
        }
        for (Part part : this) {
            for (Material material : part.materials) {
                material.set(blending);
            }
            // For example, 0.25 drops a part from collision picking and 0.5 puts it back. Parts
            // with a null displayName are never added here.
            if (opacity < 0.3f) {
                if (part.onCollision) {
                    viewerScreen.collisionWorld.removeCollisionObject(part.body);
                    part.onCollision = false;
                }
            } else {
                if (!part.onCollision && part.displayName != null) {
                    viewerScreen.collisionWorld.addCollisionObject(part.body);
                    part.onCollision = true;
                }
            }
        }
    }
}
