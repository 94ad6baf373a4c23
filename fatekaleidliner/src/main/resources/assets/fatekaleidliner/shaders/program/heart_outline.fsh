#version 150
uniform sampler2D DiffuseSampler;
uniform float Ready;
in vec2 texCoord;
out vec4 fragColor;
void main() {
    float mask = texture(DiffuseSampler, texCoord).a;
    fragColor = vec4(mix(vec3(1.0), vec3(1.0, 0.2, 0.2), Ready), mask * 0.5);
}
