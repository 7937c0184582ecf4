attribute vec3 a_position;
attribute vec3 a_normal;
uniform mat4 u_projViewTrans;
uniform mat4 u_worldTrans;
uniform mat3 u_normalMatrix;
uniform vec4 u_diffuseColor;
#ifdef blendedFlag
uniform float u_opacity;
#else
const float u_opacity = 1.0;
#endif
// 0 in the first pass; each extra pass draws the part pushed out along its normals, fainter
uniform float u_pass;
varying vec4 v_color;

void main() {
    vec3 normal = normalize(u_normalMatrix * a_normal);
    float light = 0.4 + 0.6 * max(dot(normal, normalize(vec3(1.0, 1.0, 0.5))), 0.0);
    float alpha = u_pass > 0.0 ? 0.3 * (1.0 - u_pass) : u_opacity;
    v_color = vec4(u_diffuseColor.rgb * light, alpha);
    gl_Position = u_projViewTrans * u_worldTrans * vec4(a_position + a_normal * u_pass * 0.03, 1.0);
}
