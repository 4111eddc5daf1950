/*
 * Records the drawing calls that a map makes while loading images and computing brightness through
 * the wrapped sketch. push, pop, translate, endShape and ellipseMode do nothing, so coordinates
 * are stored untransformed.
 */
import java.util.ArrayList;
import java.util.List;

/** An applet that records what a map draws, and reads images through a running sketch. */
class Recorder extends BApplet {
	final BApplet running;
	final List<Integer> shapes = new ArrayList<>();
	/**
	 * Each vertex and line is stored as a new array, so later calls cannot change what was
	 * recorded.
	 */
	final List<float[]> vertices = new ArrayList<>(), lines = new ArrayList<>();

	Recorder(BApplet running) {
		this.running = running;
	}

	BImage loadImage(String file) {
		return running.loadImage(file);
	}

	float brightness(int c) {
		return running.brightness(c);
	}

	void beginShape(int kind) {
		shapes.add(kind);
	}

	void vertex(float x, float y, float z) {
		vertices.add(new float[] { x, y, z });
	}

	void endShape() {
	}

	void line(float x1, float y1, float x2, float y2) {
		lines.add(new float[] { x1, y1, x2, y2 });
	}

	void push() {
	}

	void pop() {
	}

	void translate(float x, float y) {
	}

	void ellipseMode(int mode) {
	}
}
