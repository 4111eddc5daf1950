/*
 * Stand-in for the DXF export plugin; no registry serves it. Pressing the trigger key makes the next
 * whole frame be written as an ASCII DXF file: a 3DFACE for each filled triangle and a LINE for each
 * line, on the layer of the latest DXFlayer call. The host hands the frame's geometry on through
 * Processing's beginRaw.
 */
import java.io.PrintWriter;
import java.util.ArrayList;
import processing.core.PConstants;
import processing.core.PGraphics;
import processing.event.KeyEvent;

public class DXFOut {
	final BApplet applet;
	char triggerKey;
	String file;
	// the file that the next frame goes to, once the trigger key is pressed
	String armed;
	DXFWriter writer;
	int layer;

	DXFOut(BApplet applet) {
		this.applet = applet;
		applet.host.registerMethod("keyEvent", this);
		applet.host.registerMethod("pre", this);
		applet.host.registerMethod("draw", this);
	}

	void setTriggerKey(char key, String file) {
		triggerKey = key;
		this.file = file;
	}

	/** What is drawn from here on goes on this layer. */
	void DXFlayer(int layer) {
		if (writer != null) applet.host.flush();
		this.layer = layer;
	}

	public void keyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.PRESS && event.getKey() == triggerKey) armed = file;
	}

	public void pre() {
		if (armed == null) return;
		writer = new DXFWriter(applet.host.createWriter(armed));
		armed = null;
		applet.host.beginRaw(writer);
	}

	public void draw() {
		if (writer == null) return;
		applet.host.endRaw();
		writer = null;
	}

	/** Receives the frame's triangles and lines from the renderer and writes them as entities. */
	class DXFWriter extends PGraphics {
		final PrintWriter out;
		final ArrayList<float[]> points = new ArrayList<>();
		int kind;

		DXFWriter(PrintWriter out) {
			this.out = out;
		}

		public boolean is3D() {
			return true;
		}

		public void beginDraw() {
			out.println("0\nSECTION\n2\nENTITIES");
		}

		public void endDraw() {
			out.println("0\nENDSEC\n0\nEOF");
			out.close();
		}

		public void beginShape(int kind) {
			this.kind = kind;
			points.clear();
		}

		public void vertex(float x, float y, float z) {
			points.add(new float[] { x, y, z });
		}

		public void vertex(float x, float y, float z, float u, float v) {
			vertex(x, y, z);
		}

		public void endShape(int mode) {
			if (kind == PConstants.TRIANGLES) {
				for (int i = 0; i + 2 < points.size(); i += 3) {
					entity("3DFACE", points.get(i), points.get(i + 1), points.get(i + 2), points.get(i + 2));
				}
			} else if (kind == PConstants.LINES) {
				for (int i = 0; i + 1 < points.size(); i += 2) entity("LINE", points.get(i), points.get(i + 1));
			}
			points.clear();
		}

		void entity(String name, float[]... corners) {
			out.println("0\n" + name + "\n8\n" + layer);
			for (int c = 0; c < corners.length; c++) {
				for (int i = 0; i < 3; i++) out.println((10 * (i + 1) + c) + "\n" + corners[c][i]);
			}
		}
	}
}
