/*
 * Draws each renderable once with u_pass at 0. If the program declares u_pass, it then redraws the
 * same mesh part with alpha blending, once for each further pass, setting u_pass to i/passes.
 */
package com.dg.antexplorer.demo;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.shaders.DefaultShader;

// A shader that renders several blended passes of the default shader
public class MultiPassShader extends DefaultShader {
    /**
     * Static, so shared by all instances; 10 gives extra passes at 0.1 to 0.9.
     */
    public static int passes = 10;
    protected final int u_pass = register(new Uniform("u_pass"));

    public MultiPassShader(final Renderable renderable, final Config config) {
        super(renderable, config);
    }

    @Override
    public void render(final Renderable renderable) {
        set(u_pass, 0f);
        super.render(renderable);
        // With GL_LESS, a redraw at the same depth as the first pass fails the depth test.
        context.setDepthTest(GL20.GL_LESS);
        if (has(u_pass)) {
            context.setBlending(true, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            for (int i = 1; i < passes; ++i) {
                set(u_pass, (float) i / passes);
                renderable.meshPart.mesh.render(program, renderable.meshPart.primitiveType, renderable.meshPart.offset, renderable.meshPart.size, false);
            }

        }
    }
}
