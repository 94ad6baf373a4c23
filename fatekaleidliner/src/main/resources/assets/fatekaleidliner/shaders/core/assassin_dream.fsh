#version 150
uniform float DreamTime;
uniform float DreamProgress;
uniform float DreamOpacity;
in vec4 vertexColor;
out vec4 fragColor;
void main() {
    float pulse = 0.75 + 0.25 * sin(DreamTime * 4.0 + DreamProgress * 6.2832);
    fragColor = vec4(vertexColor.rgb, vertexColor.a * DreamOpacity * pulse);
}
