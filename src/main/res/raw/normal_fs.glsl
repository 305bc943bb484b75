#extension GL_OES_EGL_image_external : require
precision mediump float;
varying vec2 outTexCoord;
uniform samplerExternalOES textureOES;
uniform sampler2D texture;
uniform int useOES;
void main() {
    if (useOES == 1) {
        gl_FragColor = texture2D(textureOES, outTexCoord);
    } else {
        gl_FragColor = texture2D(texture, outTexCoord);
    }
}
