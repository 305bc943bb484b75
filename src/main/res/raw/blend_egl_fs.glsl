#extension GL_OES_EGL_image_external : require
precision mediump float;
varying vec2 outTexCoord;
uniform samplerExternalOES texture;
void main() {
    gl_FragColor = vec4(0.0, 0.0, 0.0, texture2D(texture, outTexCoord).a);
}
