/*
 * Answers every GL call through one reflective proxy handler that dispatches on the method's name,
 * so the engine runs with no GPU.
 */
package glstandin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

/**
 * Stand-in for the renderer's OpenGL ES 1.x interface: there is no GPU here. Like a device's GL it
 * is a GL10 and a GL11ExtensionPack (the OES framebuffers that CCGL uses). It accepts every call
 * and draws nothing, and answers what the engine asks: fresh names from the glGen* calls (texture
 * names, framebuffer names), sizes from glGetIntegerv, the strings of glGetString, complete
 * framebuffers, and no error. One instance is one GL context, so the one made after a context
 * loss hands out names from 1 again.
 */
public final class GL10StandIn implements InvocationHandler {

	/** The last name handed out, by glGen* method. */
	private final HashMap<String, Integer> lastNames = new HashMap<String, Integer>();

	/** A new GL context. */
	public static GL10 create() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
				new Class<?>[] { GL10.class, GL11ExtensionPack.class }, new GL10StandIn());
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		if (name.startsWith("glGen")) {
			// glGenTextures(n, int[], offset) or glGenTextures(n, IntBuffer), and the like
			int n = (Integer) args[0];
			for (int i = 0; i < n; i++) {
				int next = lastNames.merge(name, 1, Integer::sum);
				if (args[1] instanceof int[])
					((int[]) args[1])[(Integer) args[2] + i] = next;
				else
					((IntBuffer) args[1]).put(((IntBuffer) args[1]).position() + i, next);
			}
			return null;
		}
		switch (name) {
		case "glGetIntegerv": {
			// Writes one value even for queries such as GL_VIEWPORT, where a device's GL fills
			// four.
			int value = integer((Integer) args[0]);
			if (args[1] instanceof int[])
				((int[]) args[1])[(Integer) args[2]] = value;
			else
				((IntBuffer) args[1]).put(((IntBuffer) args[1]).position(), value);
			return null;
		}
		case "glGetString":
			return string((Integer) args[0]);
		case "glCheckFramebufferStatusOES":
			return GL11ExtensionPack.GL_FRAMEBUFFER_COMPLETE_OES;
		case "toString":
			return "GL10StandIn@" + Integer.toHexString(System.identityHashCode(proxy));
		case "hashCode":
			return System.identityHashCode(proxy);
		case "equals":
			return proxy == args[0];
		default:
			// every other call is accepted: 0, false or null
			Class<?> type = method.getReturnType();
			if (type == boolean.class)
				return false;
			if (type == int.class)
				return 0;
			if (type == float.class)
				return 0f;
			return null;
		}
	}

	/** The sizes of a small ES 1.1 device; 0 for the bindings (nothing bound but the screen). */
	private static int integer(int pname) {
		switch (pname) {
		case GL10.GL_MAX_TEXTURE_SIZE:
			return 2048;
		case GL10.GL_MAX_TEXTURE_UNITS:
			return 2;
		case GL10.GL_MAX_MODELVIEW_STACK_DEPTH:
			return 16;
		default:
			return 0;
		}
	}

	private static String string(int name) {
		switch (name) {
		case GL10.GL_VENDOR:
			return "stand-in";
		case GL10.GL_RENDERER:
			return "GL10StandIn";
		case GL10.GL_VERSION:
			return "OpenGL ES-CM 1.1";
		case GL10.GL_EXTENSIONS:
			return "GL_OES_framebuffer_object GL_OES_point_sprite";
		default:
			return null;
		}
	}
}
