package glstandin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the renderer's OpenGL ES 1.x interface (GL10): there is no GPU here. It accepts
 * every call and draws nothing, and answers what the engine asks: fresh texture names from
 * glGenTextures, sizes from glGetIntegerv, the strings of glGetString, and no error. One instance
 * is one GL context, so the one made after a context loss hands out names from 1 again.
 */
public final class GL10StandIn implements InvocationHandler {

	private int lastTextureName;

	/** A new GL context. */
	public static GL10 create() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, new GL10StandIn());
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		switch (method.getName()) {
		case "glGenTextures": {
			int n = (Integer) args[0];
			for (int i = 0; i < n; i++) {
				if (args[1] instanceof int[])
					((int[]) args[1])[(Integer) args[2] + i] = ++lastTextureName;
				else
					((IntBuffer) args[1]).put(((IntBuffer) args[1]).position() + i, ++lastTextureName);
			}
			return null;
		}
		case "glGetIntegerv": {
			int value = integer((Integer) args[0]);
			if (args[1] instanceof int[])
				((int[]) args[1])[(Integer) args[2]] = value;
			else
				((IntBuffer) args[1]).put(((IntBuffer) args[1]).position(), value);
			return null;
		}
		case "glGetString":
			return string((Integer) args[0]);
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

	/** The sizes of a small ES 1.1 device. */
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
