/*
 * Stand-in for the particle system plugin's surface; no registry serves the plugin. The faces of a
 * Wavefront OBJ file, drawn with the current stroke and fill.
 */
import java.util.ArrayList;
import processing.core.PConstants;

public class Surface {
	final BApplet applet;
	final ArrayList<float[]> vertices = new ArrayList<>();
	final ArrayList<int[]> faces = new ArrayList<>();

	/** Reads the 'v x y z' and 'f i j k ...' lines (indices from 1, 'i/t/n' taken as i). */
	Surface(BApplet applet, String[] lines) {
		this.applet = applet;
		for (String line : lines) {
			String[] part = line.trim().split("\\s+");
			if (part[0].equals("v")) {
				vertices.add(new float[] { Float.parseFloat(part[1]), Float.parseFloat(part[2]), Float.parseFloat(part[3]) });
			} else if (part[0].equals("f")) {
				int[] face = new int[part.length - 1];
				for (int i = 0; i < face.length; i++) face[i] = Integer.parseInt(part[i + 1].split("/")[0]) - 1;
				faces.add(face);
			}
		}
	}

	void draw() {
		for (int[] face : faces) {
			applet.host.beginShape(PConstants.POLYGON);
			for (int v : face) applet.vertex(vertices.get(v)[0], vertices.get(v)[1], vertices.get(v)[2]);
			applet.host.endShape(PConstants.CLOSE);
		}
	}
}
