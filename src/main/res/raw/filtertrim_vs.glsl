attribute vec2 position;
attribute vec2 texCoord;
uniform mat4 texMatrix;
uniform mat4 texMatrix2;
uniform mat4 vertexMatrix;
varying vec2 outTexCoord;
void main() {
    gl_Position = vertexMatrix * vec4(position, 0.0, 1.0);
    outTexCoord = (texMatrix2 * texMatrix * vec4(texCoord, 0.0, 1.0)).xy;
}
