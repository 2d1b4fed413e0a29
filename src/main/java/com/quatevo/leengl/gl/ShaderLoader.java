/*
 * Builds an OpenGL ES 2 program from two raw GLSL resources. loadProgram creates the program and
 * has compile read each resource whole, compile it and check its status. It then attaches both
 * shaders and links them. A failure to read, compile or link throws IllegalStateException carrying
 * GL's info log. Every call here needs a GL context current on the calling thread.
 */
package com.quatevo.leengl.gl;

import android.content.Context;
import android.opengl.GLES20;

import java.io.InputStream;
import java.util.Scanner;

public final class ShaderLoader {
    private ShaderLoader() {
    }

    /** Compiles the two raw GLSL resources and links them into a program. */
    public static int loadProgram(Context context, int vertexRes, int fragmentRes) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(context, GLES20.GL_VERTEX_SHADER, vertexRes));
        GLES20.glAttachShader(program, compile(context, GLES20.GL_FRAGMENT_SHADER, fragmentRes));
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // The program is deleted before throwing, so a failed link leaves no program object
        // behind.
        if (status[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new IllegalStateException("Cannot link program: " + log);
        }
        return program;
    }

    private static int compile(Context context, int type, int res) {
        int shader = GLES20.glCreateShader(type);
        try (InputStream in = context.getResources().openRawResource(res);
             Scanner scanner = new Scanner(in, "UTF-8")) {
            // With the delimiter \A the whole stream is one token, so next() returns the full
            // source text. An empty resource has no token, and next() throws
            // NoSuchElementException.
            GLES20.glShaderSource(shader, scanner.useDelimiter("\\A").next());
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Cannot read shader " + res, e);
        }
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetShaderInfoLog(shader);
            // The shader is deleted before throwing, so a failed compile leaves no shader object
            // behind.
            GLES20.glDeleteShader(shader);
            throw new IllegalStateException("Cannot compile shader " + res + ": " + log);
        }
        return shader;
    }
}
