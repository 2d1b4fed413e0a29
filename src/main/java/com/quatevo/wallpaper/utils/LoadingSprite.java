/*
 * Draws one static loading texture as an overlay pushed back along the z axis, with a static
 * helper that skips drawing when no sprite exists.
 */
package com.quatevo.wallpaper.utils;

import com.quatevo.leengl.wallpaper.RenderHost;
import com.quatevo.wallpaper.teddybear.spring.sprites.StaticOverlay;

public class LoadingSprite extends StaticOverlay {
	public LoadingSprite(RenderHost host, int program) {
		// Both overlay dimensions evaluate to 1000/100f, which is 10f.
		super(host, 1000/100f, 1000/100f);
		initVertexBuffer();
		setTextures(new String[] {"Loading.pkm"});
		setProgram(program);
	}
	
	public static void render(LoadingSprite loadingSprite) {
		if(loadingSprite != null) {
			loadingSprite.draw();
		}
	}
	
	@Override
	public void draw() {
		beginDraw();
		translate(0f, 0f, -16f);
		endDraw();
	}
}
