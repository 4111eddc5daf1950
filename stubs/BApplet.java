/*
 * Stand-in for the early Processing applet class (BApplet, with BImage and BFont) that the sketches
 * extend; the original host is not served by any registry. It draws nothing of its own: the window,
 * the drawing and the input are handed on to Processing 4's PApplet with the P3D renderer. Only the
 * members that the sketches here call are present.
 */
import processing.core.PApplet;
import processing.core.PConstants;
import processing.core.PFont;
import processing.core.PImage;
import processing.event.KeyEvent;

public class BApplet {

	static final int CORNER = PConstants.CORNER;
	static final int CORNERS = PConstants.CORNERS;
	static final int CENTER = PConstants.CENTER;
	static final int QUADS = PConstants.QUADS;
	static final int QUAD_STRIP = PConstants.QUAD_STRIP;
	static final float PI = PConstants.PI;
	static final int TRIANGLE_STRIP = PConstants.TRIANGLE_STRIP;
	/** The source that the old API's mouse events name; nothing is drawn in it. */
	static final java.awt.Component EVENT_SOURCE = new java.awt.Canvas();

	int width = 100, height = 100;
	int mouseX, mouseY;
	boolean mousePressed;
	char key;
	java.awt.event.MouseEvent mouseEvent;

	/** The Processing 4 sketch that opens the window and draws for this applet. */
	final Host host = new Host();
	/** Set on the spare instance whose setup() only runs up to its size() call. */
	boolean sizeOnly;

	/** Thrown by size() on the spare instance once the size is known. */
	static class SizeKnown extends RuntimeException {
	}

	// the callbacks that a sketch overrides
	void setup() {
	}

	/** The old name of draw(): called once a frame. */
	void loop() {
	}

	void keyPressed() {
	}

	void mousePressed() {
	}

	void mouseDragged() {
	}

	void mouseReleased() {
	}

	/**
	 * Starts the sketch whose class name is given, in its own window.
	 */
	public static void main(String[] args) throws ReflectiveOperationException {
		start(args[0]);
	}

	/**
	 * A P3D window cannot change its size once it is open, so the sketch's size is learnt first by
	 * running setup() on a spare instance up to its size() call; then the sketch opens at that size.
	 */
	static BApplet start(String name) throws ReflectiveOperationException {
		Class<?> sketch = Class.forName(name);
		BApplet spare = (BApplet) sketch.getDeclaredConstructor().newInstance();
		spare.sizeOnly = true;
		try {
			spare.setup();
		} catch (SizeKnown known) {
		}
		BApplet applet = (BApplet) sketch.getDeclaredConstructor().newInstance();
		applet.width = spare.width;
		applet.height = spare.height;
		PApplet.runSketch(new String[] { name }, applet.host);
		return applet;
	}

	void size(int w, int h) {
		width = w;
		height = h;
		if (sizeOnly) throw new SizeKnown();
	}

	/** Makes the fields that the sketch reads current, before each frame and each event callback. */
	void sync() {
		width = host.width;
		height = host.height;
		mouseX = host.mouseX;
		mouseY = host.mouseY;
		mousePressed = host.mousePressed;
		key = host.key;
		int button = host.mouseButton == PConstants.LEFT ? java.awt.event.MouseEvent.BUTTON1
				: host.mouseButton == PConstants.CENTER ? java.awt.event.MouseEvent.BUTTON2
				: host.mouseButton == PConstants.RIGHT ? java.awt.event.MouseEvent.BUTTON3
				: java.awt.event.MouseEvent.NOBUTTON;
		// the screen position is given, so that the event does not ask the (never shown) source for it
		mouseEvent = new java.awt.event.MouseEvent(EVENT_SOURCE, 0, 0, 0, mouseX, mouseY, mouseX, mouseY, 1, false, button);
	}

	/** Creates the plugin of that class name, handing it this applet. */
	Object loadPlugin(String name) {
		try {
			return Class.forName(name).getDeclaredConstructor(BApplet.class).newInstance(this);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("Could not load plugin " + name, e);
		}
	}

	BImage loadImage(String file) {
		return new BImage(host.loadImage(file));
	}

	/** Fonts are read the way Processing reads them, from the data folder; a .gz file is unpacked. */
	BFont loadFont(String file) {
		try {
			return new BFont(new PFont(host.createInput(file)));
		} catch (java.io.IOException e) {
			throw new RuntimeException("Could not load font " + file, e);
		}
	}

	void textFont(BFont font, float size) {
		host.textFont(font.font, size);
	}

	// drawing, handed on to the host
	void background(int gray) {
		host.background(gray);
	}

	void stroke(int c) {
		host.stroke(c);
	}

	void stroke(float r, float g, float b) {
		host.stroke(r, g, b);
	}

	void stroke(float r, float g, float b, float a) {
		host.stroke(r, g, b, a);
	}

	void fill(int c) {
		host.fill(c);
	}

	void fill(float r, float g, float b) {
		host.fill(r, g, b);
	}

	void fill(float r, float g, float b, float a) {
		host.fill(r, g, b, a);
	}

	void noStroke() {
		host.noStroke();
	}

	void noLights() {
		host.noLights();
	}

	void translate(float x, float y) {
		host.translate(x, y);
	}

	void translate(float x, float y, float z) {
		host.translate(x, y, z);
	}

	void rotateX(float angle) {
		host.rotateX(angle);
	}

	void scale(float s) {
		host.scale(s);
	}

	void push() {
		host.push();
	}

	void pop() {
		host.pop();
	}

	void box(float size) {
		host.box(size);
	}

	void box(float w, float h, float d) {
		host.box(w, h, d);
	}

	void sphere(float r) {
		host.sphere(r);
	}

	void line(float x1, float y1, float x2, float y2) {
		host.line(x1, y1, x2, y2);
	}

	void line(float x1, float y1, float z1, float x2, float y2, float z2) {
		host.line(x1, y1, z1, x2, y2, z2);
	}

	void rect(float a, float b, float c, float d) {
		host.rect(a, b, c, d);
	}

	void rectMode(int mode) {
		host.rectMode(mode);
	}

	void ellipseMode(int mode) {
		host.ellipseMode(mode);
	}

	void beginShape(int kind) {
		host.beginShape(kind);
	}

	void vertex(float x, float y, float z) {
		host.vertex(x, y, z);
	}

	void endShape() {
		host.endShape();
	}

	void text(String s, float x, float y) {
		host.text(s, x, y);
	}

	void text(float number, float x, float y) {
		host.text(number, x, y);
	}

	float screenX(float x, float y, float z) {
		return host.screenX(x, y, z);
	}

	float screenY(float x, float y, float z) {
		return host.screenY(x, y, z);
	}

	// helpers
	float random(float low, float high) {
		return host.random(low, high);
	}

	static float dist(float x1, float y1, float x2, float y2) {
		return PApplet.dist(x1, y1, x2, y2);
	}

	static float dist(float x1, float y1, float z1, float x2, float y2, float z2) {
		return PApplet.dist(x1, y1, z1, x2, y2, z2);
	}

	static void println(String s) {
		PApplet.println(s);
	}

	int color(int r, int g, int b) {
		return host.color(r, g, b);
	}

	static int min(int a, int b) {
		return PApplet.min(a, b);
	}

	static float min(float a, float b) {
		return PApplet.min(a, b);
	}

	static int max(int a, int b) {
		return PApplet.max(a, b);
	}

	static float max(float a, float b) {
		return PApplet.max(a, b);
	}

	static float cos(float angle) {
		return PApplet.cos(angle);
	}

	static float sin(float angle) {
		return PApplet.sin(angle);
	}

	/** Brightness of an ARGB colour, 0..255. */
	float brightness(int c) {
		return host.brightness(c);
	}

	/**
	 * The Processing 4 sketch behind the applet: it opens the window at the applet's size and forwards
	 * each frame and each event to the applet's callbacks.
	 */
	public class Host extends PApplet {

		public void settings() {
			size(BApplet.this.width, BApplet.this.height, P3D);
		}

		/**
		 * Registered methods see a mouse event before the sketch's callback; the key handler is
		 * registered after the sketch's setup(), where its plugins are loaded, so that they see each
		 * key first too.
		 */
		public void setup() {
			sync();
			BApplet.this.setup();
			registerMethod("keyEvent", this);
		}

		public void draw() {
			sync();
			BApplet.this.loop();
		}

		public void keyEvent(KeyEvent event) {
			if (event.getAction() != KeyEvent.PRESS) return;
			sync();
			BApplet.this.keyPressed();
		}

		public void mousePressed() {
			sync();
			BApplet.this.mousePressed();
		}

		public void mouseDragged() {
			sync();
			BApplet.this.mouseDragged();
		}

		public void mouseReleased() {
			sync();
			BApplet.this.mouseReleased();
		}
	}
}

/** The old API's image: its size and its ARGB pixels. */
class BImage {
	int width, height;
	int[] pixels;

	BImage(PImage image) {
		image.loadPixels();
		width = image.width;
		height = image.height;
		pixels = image.pixels;
	}
}

/** The old API's font, handed on to the host by textFont. */
class BFont {
	final PFont font;

	BFont(PFont font) {
		this.font = font;
	}
}
